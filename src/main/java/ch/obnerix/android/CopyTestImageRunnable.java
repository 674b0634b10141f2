/*
 * Copies a bundled PNG from ArchivActivity's assets into the target file, running on whichever
 * thread calls run.
 */
package ch.obnerix.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class CopyTestImageRunnable implements Runnable {
    final ArchivActivity activity;
    private final File target;
   
    CopyTestImageRunnable(ArchivActivity activity, File file) {
        this.activity = activity;
        this.target = file;
    }
   
    @Override
    public final void run() {
        InputStream inputStream;
        FileOutputStream outputStream;
        try {
            // AssetManager.open needs this name to match the packaged asset exactly, spaces and
            // symbols included.
            inputStream = this.activity.getAssets().open("Universal Image Loader @#&=+-_.,!()~'%20.png");
            try {
                // If the target can't be opened, the input stream is closed here and the exception
                // rethrown to the outer handler.
                outputStream = new FileOutputStream(this.target);
            } catch (IOException e) {
                inputStream.close();
                throw e;
            }
            // Copying goes in 8192-byte chunks; read returns -1 at end of stream and may fill only
            // part of the buffer, so just the bytes read are written.
            byte[] buffer = new byte[8192];
            try {
                int read;
                while((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                // Both streams are flushed and closed even when copying fails; the input is also
                // closed when the target can't be opened. An IOException is only logged.
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        } catch (IOException e) {
            com.nostra13.universalimageloader.utils.L.e("Can\'t copy test image onto SD card");
        }
    }
}
