package app.network;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;

import f.b.k.s;
import f.m.d.r;
import f.m.d.w;

import g.d.b.b.c0;
import g.d.b.b.e1.x;
import g.d.b.b.g1.c.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.connect.play.R;

public final class TrackSelectionDialog extends f.m.d.c {

  public final SparseArray<TrackSelectionFragment> tabs;
  public final ArrayList<Integer> rendererIndices;
  public DialogInterface.OnClickListener okListener;
  public DialogInterface.OnDismissListener dismissListener;

  public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.c{

    public g.d.b.b.g1.e_2.a mappedTrackInfo;
    public int rendererIndex;
    public boolean allowAdaptive;
    public boolean allowMultipleOverrides;
    public boolean isDisabled;
    public List<e_2> selectedTracks;

    public TrackSelectionFragment(
        g.d.b.b.g1.e_2.a mappedTrackInfo,
        int rendererIndex,
        boolean isDisabled,
        e_2 override,
        boolean allowAdaptiveSelections,
        boolean allowMultipleOverrides) {
      C0(true);
      this.mappedTrackInfo = mappedTrackInfo;
      this.rendererIndex = rendererIndex;
      this.isDisabled = isDisabled;
      this.selectedTracks = override == null ? Collections.emptyList() : Collections.singletonList(override);
      this.allowAdaptive = allowAdaptiveSelections;
      this.allowMultipleOverrides = allowMultipleOverrides;
    }

    @Override
    public View R(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptive);
      trackSelectionView.o = mappedTrackInfo;
      trackSelectionView.p = rendererIndex;
      trackSelectionView.r = isDisabled;
      trackSelectionView.s = this;
      int overrideCount = trackSelectionView.l ? selectedTracks.size() : Math.min(selectedTracks.size(), 1);
      for (int i = 0; i < overrideCount; i++) {
        e_2 override = selectedTracks.get(i);
        trackSelectionView.j.put(override.e, override);
      }
      trackSelectionView.c();
      return rootView;
    }

  }

  public final class TrackPagerAdapter extends w {
    public TrackPagerAdapter(r fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public int c() {
      return tabs.size();
    }

  }

  public TrackSelectionDialog() {
    tabs = new SparseArray<>();
    rendererIndices = new ArrayList<>();
    C0(true);
  }

  public static void applySelection(

      g.d.b.b.g1.c.c_2 parameters,

      g.d.b.b.g1.e_2.a mappedTrackInfo,
          TrackSelectionDialog dialog,

                                     g.d.b.b.g1.c trackSelector,
          DialogInterface dialog1, int which) {

    String preferredAudioLanguage = parameters.e;

    String preferredTextLanguage = parameters.f;

    int maxVideoWidth = parameters.g_4;

    boolean forceLowestBitrate = parameters.h;

    int maxVideoHeight = parameters.i;

    int maxVideoBitrate = parameters.k;

    int minVideoWidth = parameters.l;
    int minVideoHeight = parameters.m;
    int minVideoBitrate = parameters.n;
    boolean allowVideoMixedMimeTypeAdaptiveness = parameters.o;
    boolean allowVideoNonSeamlessAdaptiveness = parameters.p;
    boolean allowAudioMixedMimeTypeAdaptiveness = parameters.q;
    int maxAudioBitrate = parameters.r;
    int maxAudioChannelCount = parameters.s;
    boolean allowAudioNonSeamlessAdaptiveness = parameters.t;
    int maxViewportWidth = parameters.u;
    int maxViewportHeight = parameters.v;
    boolean viewportOrientationMayChange = parameters.w;

    boolean exceedRendererCapabilities = parameters.x_2;
    boolean exceedAudioConstraints = parameters.y;
    boolean exceedVideoConstraints = parameters.z;
    boolean allowMultipleAudio = parameters.A;
    boolean disableAudio = parameters.B;
    boolean disableText = parameters.C;
    int tunnelingAudioSessionId = parameters.D;



    SparseArray<Map<x, e_2>> selectionOverrides = parameters.E;
    SparseArray<Map<x, e_2>> mediaOverrides = new SparseArray<>();
    for (int i = 0; i < selectionOverrides.size(); i++) {
      mediaOverrides.put(selectionOverrides.keyAt(i), new HashMap<>(selectionOverrides.valueAt(i)));
    }

    SparseBooleanArray rendererDisabledFlags = parameters.F.clone();

    for (int i = 0; i < mappedTrackInfo.a; i++) {

      Map<x, e_2> override = mediaOverrides.get(i);

      // Existing overrides of this renderer are dropped before the tab's selection is applied.
      if (override != null && !override.isEmpty()) {
        mediaOverrides.remove(i);
      }

      TrackSelectionFragment tab = dialog.tabs.get(i);
      boolean isDisabled = tab != null && tab.isDisabled;

      if (rendererDisabledFlags.get(i) != isDisabled) {
        if (isDisabled) { // Update to set disabled.
          rendererDisabledFlags.put(i, true);
        } else { // Update to remove disabled.
          rendererDisabledFlags.delete(i);
        }
      }

      List<e_2> trackOverrides = dialog.tabs.get(i) == null ? Collections.emptyList() : dialog.tabs.get(i).selectedTracks;

      if(!trackOverrides.isEmpty()){
        x trackGroup = mappedTrackInfo.c[i];
        e_2 override1 = trackOverrides.get(0);
        Map<x, e_2> overrides = mediaOverrides.get(i);
        if (overrides == null) {
          overrides = new HashMap<>();
          mediaOverrides.put(i, overrides);
        }
        if (!overrides.containsKey(trackGroup) || !g.d.b.b.j1.x.b(overrides.get(trackGroup), override1)) {
          overrides.put(trackGroup, override1);
        }
      }
    }

    if (trackSelector == null) throw null;

    g.d.b.b.g1.c.c_2 newParameters = new g.d.b.b.g1.c.c_2(

        maxVideoBitrate, minVideoWidth, minVideoHeight, minVideoBitrate,
        allowVideoMixedMimeTypeAdaptiveness, allowVideoNonSeamlessAdaptiveness,
        allowAudioMixedMimeTypeAdaptiveness, maxAudioBitrate, maxAudioChannelCount,
        allowAudioNonSeamlessAdaptiveness, preferredAudioLanguage, maxViewportWidth,
        maxViewportHeight, viewportOrientationMayChange, exceedRendererCapabilities,
        exceedAudioConstraints, exceedVideoConstraints, preferredTextLanguage,
        maxVideoWidth, forceLowestBitrate, maxVideoHeight, allowMultipleAudio,
        disableAudio, disableText, tunnelingAudioSessionId, mediaOverrides,
        rendererDisabledFlags);
    boolean changed = !trackSelector.e.getAndSet(newParameters).equals(newParameters);
    if (changed) {
      g.d.b.b.g1.j_2.a listener = trackSelector.a_5;
      if (listener != null) {
        ((c0) listener).k.c(11);
      }
    }
  }

  public static boolean isRendererSupported(g.d.b.b.g1.e_2.a mappedTrackInfo, int index) {
    x trackGroups = mappedTrackInfo.c[index];
    if (trackGroups.e == 0) {
      // No track groups for this renderer.
      return false;
    }

    int adaptiveSupport = mappedTrackInfo.b[index];
    if (adaptiveSupport == 1
            || adaptiveSupport == 2
            || adaptiveSupport == 3) {
      return true;
    }

    return false;
  }

  public static boolean hasSupportedRenderer(g.d.b.b.g1.c trackSelector) {
    g.d.b.b.g1.e_2.a mappedTrackInfo = trackSelector.c_3;
    if (mappedTrackInfo != null) {
      boolean hasSupportedTracks = false;
      for (int i = 0; i < mappedTrackInfo.a; i++) {
        if (isRendererSupported(mappedTrackInfo, i)) {
          hasSupportedTracks = true;
          break;
        }
      }

      return hasSupportedTracks;
    }
    return false;
  }

  @Override
  public Dialog L0(Bundle savedInstanceState) {
    s dialog = new s(f(), R.style.TrackSelectionDialogThemeOverlay);
    dialog.setTitle("Medya Ayarlar\u0131");
    return dialog;
  }

  @Override
  public View R(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.dialog_track_selection, container, false);
    TabLayout tabLayout = rootView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = rootView.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = rootView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = rootView.findViewById(R.id.track_selection_dialog_ok_button);

    TrackPagerAdapter trackPagerAdapter = new TrackPagerAdapter(h());
    viewPager.setAdapter(trackPagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);

    cancelButton.setOnClickListener(view -> TrackSelectionDialog.this.I0());
    okButton.setOnClickListener(this::onOkClicked);
    return rootView;
  }

  public void onOkClicked(View view) {
    okListener.onClick(l0, DialogInterface.BUTTON_POSITIVE);
    I0();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if(!m0) J0(true, true);
    dismissListener.onDismiss(dialog);
  }

}
