package app.account;

import android.content.Context;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AvatarRes;
import net.ApiCallback;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Callback implementation for avatar URL API requests.
 * Handles successful responses by initiating the actual file upload operation.
 */
public class AvatarUrlCallback extends ApiCallback<AvatarRes> {
    private final UploadPortraitPresenter presenter;
    private final String fileName;
    private final Long fileSize;

    /**
     * Constructor for AvatarUrlCallback.
     *
     * @param presenter Parent presenter for data and UI interaction
     * @param context   Android context for UI operations
     * @param type      Response data type class
     * @param fileName  Name of the avatar file being uploaded
     * @param fileSize  Size of the file in bytes
     */
    public AvatarUrlCallback(UploadPortraitPresenter presenter, Context context,
                             Class<?> type, String fileName, Long fileSize) {
        super(context, type);
        this.presenter = presenter;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    @Override
    public void onSuccess(int code, AvatarRes data, String msg) {
        // Stored on the presenter before the upload so that AvatarUploadCallback can save it once
        // the PUT succeeds. A failed upload leaves it set.
        presenter.avatarUrl = data.avatarUrl;
        String uploadUrl = data.uploadUrl;

        // Get the avatar file from the view
        File file = ((ClearDataView) presenter.delegate).getAvatarFile();

        // Create an OkHttpClient with extended timeouts
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Create a PUT request with the file
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        Request request = new Request.Builder()
                .url(uploadUrl)
                .put(body)
                .build();

        // Execute the request asynchronously and update UI based on the result
        client.newCall(request).enqueue(presenter.new AvatarUploadCallback());
    }

    @Override
    public void handleFailure(BaseData baseData, String msg) {
        // When the view is gone, the base failure handling is skipped as well.
        if (!presenter.hasDelegate()) {
            return;
        }
        ((ClearDataView) presenter.delegate).hideLoading();
        super.handleFailure(baseData, msg);
    }

    @Override
    public void onRetry() {
        if (!presenter.hasDelegate()) {
            return;
        }
        // A retry requests a fresh upload URL for the same file name and size. The new callback
        // carries both values for any later retry.
        presenter.uploadApi.generateAvatarUrl(
                presenter.getActivity(),
                fileName,
                fileSize,
                new AvatarUrlCallback(
                        presenter,
                        presenter.getActivity(),
                        AvatarRes.class,
                        fileName,
                        fileSize
                )
        );
    }
}
