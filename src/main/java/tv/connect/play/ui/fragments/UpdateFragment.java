/*
 * Offers an app update. onAttach takes the activity, the shared view model and the app-specific
 * external files directory. onCreateView inflates only when a config is loaded; otherwise it shows
 * a toast and finishes the activity. onViewCreated fills the title and the HTML text from the
 * update info. A click checks WRITE_EXTERNAL_STORAGE and requests it with code 99 if needed, after
 * which startDownload fetches the APK into storagePath as app.apk, updates the progress views and
 * hands completion to ApkInstaller.
 */
package tv.connect.play.ui.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.config.verifier.AppConfig;
import app.util.result.Result;
import app.stream.feed.StartupViewModel;
import app.ui.callbacks.ApkInstaller;
import app.network.LinkTagHandler;

import java.io.File;

import com.androidnetworking.common.ANRequest;

import tv.connect.play.R;
import tv.connect.play.ui.activities.MainActivity;

public class UpdateFragment extends Fragment implements View.OnClickListener {

    public StartupViewModel viewModel;
    public MainActivity mainActivity;
    /**
     * Stays null when the host is not a MainActivity or when getExternalFilesDir returns null;
     * startDownload checks it before downloading.
     */
    public String storagePath;
    public AppConfig appData;

    public ProgressBar progressBar;
    public TextView progressText;
    public Button downloadButton;

    /**
     * The button is hidden before the path check, so with no storage path the user sees a toast
     * while the button stays hidden and the progress views stay visible.
     */
    public final void startDownload() {
        downloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(storagePath)) Toast.makeText(mainActivity, "Depolama alanına erişilemiyor!", Toast.LENGTH_LONG).show();
        else {
            downloadApk(appData.verifier.updateInfo.updateUrl);
        }
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            viewModel = new ViewModelProvider(requireActivity()).get(StartupViewModel.class);
            final File targetPath = mainActivity.getExternalFilesDir(null);
            if (targetPath != null) storagePath = targetPath.getAbsolutePath();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // appData is set only here; onViewCreated and startDownload use it without a null check.
        final Result<AppConfig> configResult = viewModel.getConfigLive().getValue();
        if (configResult != null && configResult.value != null) {
            appData = configResult.value;
            return inflater.inflate(R.layout.fragment_update, container, false);
        }
        Toast.makeText(mainActivity, "Lütfen uygulamanın web adresinden son sürümü indiriniz!", Toast.LENGTH_LONG).show();
        mainActivity.finish();
        // Returning null means the fragment has no view, so onViewCreated is not called and
        // appData is never read while still unset.
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 99 matches the request made in onClick. Only the first permission and the first result
        // are checked.
        if(requestCode == 99) {
            if(!(permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(WRITE_EXTERNAL_STORAGE) && grantResults[0] == PERMISSION_GRANTED))
                Toast.makeText(mainActivity, "Lütfen apk'yı indirebilmek için gereken izni veriniz!", Toast.LENGTH_LONG).show();
            else startDownload();
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        final TextView title = view.findViewById(R.id.update_title);
        final TextView updateText = view.findViewById(R.id.update_text);
        progressText = view.findViewById(R.id.progress_text);
        progressBar = view.findViewById(R.id.progress);
        downloadButton = view.findViewById(R.id.download);

        downloadButton.setOnClickListener(this);
        title.setText(appData.verifier.updateInfo.updateTitle);
        // LinkTagHandler receives the tags that Html.fromHtml does not handle itself.
        updateText.setText(Html.fromHtml(appData.verifier.updateInfo.updateText, null, new LinkTagHandler()));

        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(final View v) {
        final int state = ContextCompat.checkSelfPermission(mainActivity, WRITE_EXTERNAL_STORAGE);
        if (state == PackageManager.PERMISSION_GRANTED) startDownload();
        else requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 99);
    }

    private void downloadApk(final String url) {
        progressText.setText("İndirme başlatılıyor...");
        String fileName = "app.apk";
        ANRequest.DownloadBuilder builder = new ANRequest.DownloadBuilder(url, storagePath, fileName);
        builder.doNotCacheResponse();
        ANRequest request = builder.build();
        request.setDownloadProgressListener((downloaded, total) -> {
            // The multiplication is done in long arithmetic before dividing. For example, 512 of
            // 2048 bytes gives 51200 / 2048 = 25.
            final int progress = (int) (downloaded * 100L / total);
            // "%%" is a literal percent sign, so 25 shows as "%25".
            progressText.setText(String.format("%%%s", progress));
            // The animated setProgress(int, boolean) exists only from API 24; older versions use
            // the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) progressBar.setProgress(progress, true);
            else progressBar.setProgress(progress);
        });
        // ApkInstaller receives this fragment and handles the finished download or its error.
        request.startDownload(new ApkInstaller(this));
    }
}
