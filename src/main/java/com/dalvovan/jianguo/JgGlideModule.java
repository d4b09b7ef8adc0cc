package com.dalvovan.jianguo;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor write GlideApp.
 */
@GlideModule
public class JgGlideModule extends AppGlideModule {
}
