/*
 * Looks up the device's public IP with a GET request to a URL taken from string resources, using
 * the Fast Android Networking library. The request starts from the constructor. A response is
 * trimmed and stored in App.publicIp before the optional listener receives it. A failure hands the
 * listener an empty string and leaves App.publicIp as it was.
 */
package app.network;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import tv.connect.play.App;
import tv.connect.play.R;

public class PublicIpFetcher {

    public interface IpCallback {
        void onResult(String newIp);
    }

    public IpCallback listener;

    public PublicIpFetcher(){
        fetchIp();
    }

    public PublicIpFetcher(IpCallback listener){
        // Assigned before fetchIp so that the response handler sees the listener.
        this.listener = listener;
        fetchIp();
    }

    public final void fetchIp(){
        String url = App.instance.getString(R.string.check_ip_url);

        ANRequest.GetRequestBuilder builder = new ANRequest.GetRequestBuilder<>(url);
        ANRequest request = builder.build();
        request.getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String newIp) {
                String ip = App.publicIp = newIp.trim();
                if(listener!=null) listener.onResult(ip);
            }

            @Override
            public void onError(ANError anError) {
                if(listener!=null) listener.onResult("");
            }
        });
    }

}
