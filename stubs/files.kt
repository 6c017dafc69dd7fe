// Stand-in for the WebView file chooser: holds the callback that takes the chosen files.
package files

import android.net.Uri
import android.webkit.ValueCallback

class FileChooser(val callback: ValueCallback<Array<Uri>>)
