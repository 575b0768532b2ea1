/*
 * One shared OkHttp client that builds form, multipart and GET requests, sends them asynchronously
 * and passes each result to a ResultCallback on the main thread. send first asks the callback's
 * onBefore, which can veto the request, and then records the call in the calls map until its
 * result is delivered. deliver switches to the main looper, removes the map entry and skips the
 * callback if the call was cancelled, so cancel(tag) also silences requests whose answers are
 * already on their way. The static post, get and cancel methods all go through the single
 * instance.
 */
package cn.velmeno.driver.module.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求（OkHttp），结果在主线程回调；按 tag 取消后不再回调
 */
public class HttpClient {

    /**
     * Built eagerly; the static helpers use it directly, and getInstance exposes it for upload and
     * uploadFile.
     */
    private static final HttpClient instance = new HttpClient();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever OkHttp thread
     * finished the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 已发出、尚未回调的请求
    private final Map<Call, Request> calls = new HashMap<>();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public static void post(String url, Map<String, String> params, ResultCallback callback, Context context) {
        // No tag is set, so these requests cannot be reached by cancel.
        post(url, params, callback, null, context);
    }

    public static void post(String url, Map<String, String> params, ResultCallback callback, String tag, Context context) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Pairs are added in the map's iteration order, which a HashMap does not fix.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        instance.send(new Request.Builder().url(url).post(builder.build()).tag(tag).build(), callback, context);
    }

    /**
     * The array form keeps the caller's field order and allows the same name twice, which a Map
     * cannot.
     */
    public static void post(String url, RequestParam[] params, ResultCallback callback, String tag, Context context) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (RequestParam param : params) {
            builder.add(param.getName(), param.getValue());
        }
        instance.send(new Request.Builder().url(url).post(builder.build()).tag(tag).build(), callback, context);
    }

    public static void get(String url, ResultCallback callback, Context context) {
        // GET requests carry no tag either, so they are also out of reach of cancel.
        instance.send(new Request.Builder().url(url).build(), callback, context);
    }

    /**
     * tag must be non-null. Cancelling only marks the calls; the callback is skipped later because
     * deliver checks isCanceled, even if the response was already read.
     */
    public static void cancel(String tag) {
        synchronized (instance.calls) {
            for (Map.Entry<Call, Request> entry : instance.calls.entrySet()) {
                // Several calls can share one tag, and all of them are cancelled.
                if (tag.equals(entry.getValue().tag())) {
                    entry.getKey().cancel();
                }
            }
        }
    }

    /**
     * 上传文件：先加入文本参数，再按 fileKeys[i] 加入 files[i]（jpeg）
     */
    public void upload(String url, String[] fileKeys, File[] files, List<RequestParam> params,
                       ResultCallback callback, String tag, Context context) {
        // FORM type sends multipart/form-data, the encoding HTML file forms use.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (RequestParam param : params) {
            builder.addFormDataPart(param.getName(), param.getValue());
        }
        // fileKeys must be at least as long as files, and extra keys are ignored; for example, two
        // keys with one file send only the first key.
        for (int i = 0; i < files.length; i++) {
            // Each part is named by its key and uses the file's own name as the filename, always
            // typed image/jpeg whatever the file holds.
            builder.addFormDataPart(fileKeys[i], files[i].getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), files[i]));
        }
        send(new Request.Builder().url(url).post(builder.build()).tag(tag).build(), callback, context);
    }

    public void uploadFile(String url, String fileKey, File file, RequestParam[] params,
                           ResultCallback callback, String tag, Context context) {
        // Arrays.asList wraps params without copying; upload only reads the list.
        upload(url, new String[]{fileKey}, new File[]{file}, Arrays.asList(params), callback, tag, context);
    }

    private void send(final Request request, final ResultCallback callback, Context context) {
        // A false from onBefore (for example when offline) ends the request here: no call exists,
        // nothing is tracked and no callback follows.
        if (!callback.onBefore(request, context)) {
            return;
        }
        final Call call = client.newCall(request);
        // The map is changed from the calling thread here and from the main thread in deliver,
        // hence the lock.
        synchronized (calls) {
            // Recorded before enqueue, so the entry exists before any reply can reach deliver.
            calls.put(call, request);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                // Failures also go through deliver, which drops them before the callback if the
                // call was cancelled.
                deliver(call, request, callback, null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read fully on the OkHttp thread, and reading it closes it, so
                    // only a String reaches the main thread.
                    String body = response.body().string();
                    // Non-2xx replies become an IOException naming the code, and their body is
                    // discarded; for example, a 500 reaches onError as "Unexpected code 500".
                    if (response.isSuccessful()) {
                        deliver(call, request, callback, body, null);
                    } else {
                        deliver(call, request, callback, null, new IOException("Unexpected code " + response.code()));
                    }
                } catch (IOException e) {
                    // Reading the body can fail partway through; that is reported as an error too.
                    deliver(call, request, callback, null, e);
                }
            }
        });
    }

    private void deliver(final Call call, final Request request, final ResultCallback callback,
                         final String body, final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (calls) {
                    // Removed before the cancel check, so cancelled calls also leave the map.
                    calls.remove(call);
                }
                // A call cancelled by tag after its response was read still ends here without a
                // callback.
                if (call.isCanceled()) {
                    return;
                }
                if (error != null) {
                    callback.onError(request, error);
                } else {
                    // body is the response text; callbacks such as LoginCallback cast it back to
                    // String.
                    callback.onResponse(body);
                }
            }
        });
    }
}
