package app.network;

import com.androidnetworking.error.ANError;

import g.c.g.c;

import tv.connect.play.App;

public class PublicIpFetcher {

    public interface IpCallback {
        void onResult(String newIp);
    }

    public IpCallback listener;

    public PublicIpFetcher(){
        fetchIp();
    }

    public PublicIpFetcher(IpCallback listener){
        this.listener = listener;
        fetchIp();
    }

    public final void fetchIp(){
        String https = "https://checkip.amazonaws.com";

        g.c.c.b.h_2 request = new g.c.c.b.h_2<>(https);
        g.c.c.b anRequest = new g.c.c.b(request);
        anRequest.g_4 = g.c.c.h_2.STRING;
        anRequest.D = new g.c.f.j_2() {
            @Override
            public void b(String newIp) {
                String ip = App.findText = newIp.trim();
                if(listener!=null) listener.onResult(ip);
            }

            @Override
            public void a(ANError anError) {
                if(listener!=null) listener.onResult("");
            }
        };
        c.c().a(anRequest);
    }

}
