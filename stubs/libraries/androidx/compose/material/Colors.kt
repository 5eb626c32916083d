// Stand-in for Compose Material (androidx.compose.material, whose Android artifact no registry here
// serves): only what accompanist's pull-to-refresh indicator calls, drawn with Material 3 and
// foundation in the colours and shapes of the theme around it.
package androidx.compose.material

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

class Colors(val primary: Color, val surface: Color, val onPrimary: Color, val onSurface: Color)

@Composable @ReadOnlyComposable
fun contentColorFor(backgroundColor: Color): Color = MaterialTheme.colors.let {
    if (backgroundColor == it.primary) it.onPrimary else it.onSurface
}
