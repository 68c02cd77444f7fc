/*
 * Wraps an IME InputConnection so content committed by the keyboard, such as an image URI, goes
 * first to the host's content receiver. If the host consumes it, the commit reports success.
 * Otherwise, or if permission cannot be obtained, the call passes through to the wrapped
 * connection.
 */
package app.ime;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.accessibility.ContentInfo;
import app.accessibility.ContentInfoUtils;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final ConnectionTarget target;

    public ContentCommitConnection(InputConnection inputConnection, ConnectionTargetImpl connectionTargetImpl) {
        // false makes the wrapper's target fixed after construction.
        super(inputConnection, false);
        target = connectionTargetImpl;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        InputContent inputContent;
        ConnectionTarget target = this.target;
        if (inputContentInfo == null) {
            inputContent = null;
        } else {
            inputContent = new InputContent(new InputContent.InfoImpl(inputContentInfo));
        }
        ConnectionTargetImpl connectionTargetImpl = (ConnectionTargetImpl) target;
        boolean b = false;
        received: {
            Bundle extras;
            // flag 1: the IME asks for read permission on the content URI
            if ((flags & 1) != 0) {
                try {
                    ((InputContent.InfoImpl) inputContent.impl).requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    break received;
                }
                InputContentInfo inputContentInfo1 = (InputContentInfo) ((InputContent.InfoImpl) inputContent.impl).getInfo();
                // Copies opts rather than changing the caller's bundle, then stores the content
                // info under the extras key so the receiver can reach it.
                extras = opts == null ? new Bundle() : new Bundle(opts);
                extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo1);
            } else {
                extras = opts;
            }

            InputContent.InfoImpl infoImpl = (InputContent.InfoImpl) inputContent.impl;
            // Builds a one-item clip from the content's description and URI.
            ClipData clipData = new ClipData(infoImpl.info.getDescription(), new ClipData.Item(infoImpl.info.getContentUri()));
            ContentInfo.Builder builder;
            // The platform-backed builder is used from API 31 on, and the compat one below that;
            // both get the same clip and source value 2.
            if (Build.VERSION.SDK_INT >= 31) {
                builder = new ContentInfo.Api31Builder(clipData, 2);
            } else {
                builder = new ContentInfo.CompatBuilder(clipData, 2);
            }
            builder.setLinkUri(infoImpl.info.getLinkUri());
            builder.setExtras(extras);
            ContentInfo build = builder.build();
            // A null result means the host consumed all of the content. Any leftover sends the
            // original arguments to super instead.
            if (ContentInfoUtils.performReceive(connectionTargetImpl.host, build) == null) {
                b = true;
            }
        }

        if (b) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
