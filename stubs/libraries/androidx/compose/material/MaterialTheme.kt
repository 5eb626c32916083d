// Stand-in for Compose Material (androidx.compose.material, whose Android artifact no registry here
// serves): only what accompanist's pull-to-refresh indicator calls, drawn with Material 3 and
// foundation in the colours and shapes of the theme around it.
package androidx.compose.material

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.unit.dp

class Shapes(val small: CornerBasedShape = RoundedCornerShape(4.dp))

object MaterialTheme {
    val colors: Colors
        @Composable @ReadOnlyComposable
        get() = androidx.compose.material3.MaterialTheme.colorScheme.let { Colors(it.primary, it.surface, it.onPrimary, it.onSurface) }

    val shapes: Shapes
        @Composable @ReadOnlyComposable
        get() = Shapes(androidx.compose.material3.MaterialTheme.shapes.extraSmall)
}
