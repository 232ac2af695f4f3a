package com.game.sdk.service.share;

import androidx.core.content.FileProvider;

/**
 * Tap 分享提供者
 */
public class TapShareFileProvider extends FileProvider {
}
