// Stand-in for the Compose-like UI runtime's button content: the button's label.
package buttons

class ButtonConfig(val label: String)
