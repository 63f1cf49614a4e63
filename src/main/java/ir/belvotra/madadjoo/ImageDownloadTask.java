/*
 * Downloads one image over HTTPS in the background and shows it in an ImageView. doInBackground
 * opens the URL with the socket factory built by SslHelper and decodes the body only on HTTP 200.
 * It returns null on any other status or any exception. onPostExecute sets the bitmap only when
 * both it and the view are non-null.
 */
package ir.belvotra.madadjoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    Context context;
    ImageView imageView;
    public ImageDownloadTask(ImageView imageView, Context con) {
        try {
        this.imageView = imageView;
            context = con;
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        String url = urls[0];
        Bitmap bitmap = null;
        HttpsURLConnection conn = null;
        try {
            URL imageUrl = new URL(url);
            // The cast requires an https URL; an http URL throws ClassCastException, which the
            // catch takes, so the result is null.
            conn = (HttpsURLConnection) imageUrl.openConnection();
            conn.setSSLSocketFactory(SslHelper.buildSslSocketFactory(context));
            conn.connect();

            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        }
        catch (Exception ex)
        {
        }
        finally {
            // The connection is released whether the download succeeded or failed.
            if (conn != null) conn.disconnect();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        try {
            if (result != null && imageView != null) {
                imageView.setImageBitmap(result);
            }
        }
        catch (Exception ex){}
    }
}
