// Stand-in for Matisse (no registry serves it): how the picker would load its thumbnails; the stand-in shows none.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
