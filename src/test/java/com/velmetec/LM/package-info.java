/** Every test here draws with Robolectric's native graphics, which decodes the product photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.velmetec.LM;

import org.robolectric.annotation.GraphicsMode;
