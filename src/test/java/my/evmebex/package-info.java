// The banner's nine-patch chunk exists only in Robolectric's native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package my.evmebex;

import org.robolectric.annotation.GraphicsMode;
