// Small replacement of the Matisse picker library (com.zhihu.matisse, not served by any registry
// here), written from this app's callers. Matisse drew its grid's thumbnails through this engine;
// the system picker that this replacement opens draws its own, so the engine only names the choice.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
