// Stand-in for AndEngine GLES2's BitmapTextureAtlasTextureRegionFactory: regions sized by asset images.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {
    private static String sAssetBasePath = "";

    private BitmapTextureAtlasTextureRegionFactory() {
    }

    public static void setAssetBasePath(final String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    /**
     * Only the image's size is read here. The atlas and pTextureX/pTextureY are ignored, so
     * nothing is placed on the atlas or checked against its bounds as AndEngine does. A missing or
     * undecodable asset throws IllegalArgumentException.
     */
    public static ITextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas,
            final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY) {
        final String path = sAssetBasePath + pAssetPath;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = pContext.getAssets().open(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (final IOException e) {
            throw new IllegalArgumentException("Cannot open asset: " + path, e);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Cannot decode asset: " + path);
        }
        return new TextureRegion(options.outWidth, options.outHeight);
    }
}
