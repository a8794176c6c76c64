package by.selladex.howtodraw;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import by.selladex.howtodraw.lib.net.INet;
import by.selladex.howtodraw.lib.net.INetError;
import by.selladex.howtodraw.lib.net.lib.NetError;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lessons.LessonsServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for the app under Robolectric: the stub lessons server on a loopback port, the
 * proxy setting that points the app at it, trust in its certificate, and mounted external storage.
 */
public final class Host {
    private static LessonsServer server;

    public static synchronized LessonsServer start() throws Exception {
        if (server == null)
            server = LessonsServer.start(0, new File("stubs/data"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(server.port()));
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(server.keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    /** Runs the main looper until no AsyncTask runs or waits and nothing is left to post. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, i = 0; quiet < 3 && i < 2000; i++) {
            main.idle();
            Thread.sleep(5);
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && main.isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** What a query hands on: its result or its error. */
    public static class Result<T> implements INet<T>, INetError {
        public T value;
        public NetError error;

        @Override
        public void setResult(T result) {
            value = result;
        }

        @Override
        public void setResult(NetError result) {
            error = result;
        }
    }
}
