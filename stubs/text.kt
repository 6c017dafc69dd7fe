// Stand-in for the Compose-like UI runtime's text alignment (3 centers the text).
package text

class TextLayoutBlock(val value: Int)
