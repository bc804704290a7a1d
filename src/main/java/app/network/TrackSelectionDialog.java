/*
 * Dialog for choosing ExoPlayer audio, video and text tracks, with one tab per renderer. The tabs
 * map holds a TrackSelectionFragment for each renderer index, and each fragment keeps the disabled
 * flag and overrides that its TrackSelectionView reports. Pressing OK calls okListener and then
 * dismisses; applySelection turns the fragments' state into DefaultTrackSelector parameters.
 * okListener and dismissListener must be set before OK is pressed or the dialog is dismissed.
 */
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

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.connect.play.R;

public final class TrackSelectionDialog extends DialogFragment {

  /**
   * Keyed by renderer index; valueAt walks the keys in ascending order, so pages appear sorted by
   * renderer index.
   */
  public final SparseArray<TrackSelectionFragment> tabs;
  public final ArrayList<Integer> rendererIndices;
  public DialogInterface.OnClickListener okListener;
  public DialogInterface.OnDismissListener dismissListener;

  /**
   * Holds one renderer's selection state in fields, and setRetainInstance keeps the instance
   * across configuration changes so that state survives.
   */
  public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.TrackSelectionListener{

    public MappedTrackInfo mappedTrackInfo;
    public int rendererIndex;
    public boolean allowAdaptive;
    public boolean allowMultipleOverrides;
    public boolean isDisabled;
    public List<SelectionOverride> selectedTracks;

    public TrackSelectionFragment(
        MappedTrackInfo mappedTrackInfo,
        int rendererIndex,
        boolean isDisabled,
        SelectionOverride override,
        boolean allowAdaptiveSelections,
        boolean allowMultipleOverrides) {
      setRetainInstance(true);
      this.mappedTrackInfo = mappedTrackInfo;
      this.rendererIndex = rendererIndex;
      this.isDisabled = isDisabled;
      // A null override means no track is forced and gives an empty list; otherwise the list has
      // one element.
      this.selectedTracks = override == null ? Collections.emptyList() : Collections.singletonList(override);
      this.allowAdaptive = allowAdaptiveSelections;
      this.allowMultipleOverrides = allowMultipleOverrides;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
      // Shows a disable entry so the user can turn the whole renderer off; that choice arrives as
      // isDisabled in onTrackSelectionChanged.
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptive);
      // A null comparator keeps the view's default track order, and this fragment receives each
      // change.
      trackSelectionView.init(mappedTrackInfo, rendererIndex, isDisabled, selectedTracks, null, this);
      return rootView;
    }

    @Override
    public void onTrackSelectionChanged(boolean isDisabled, List<SelectionOverride> overrides) {
      // Only stores the state; nothing reaches the player until applySelection runs.
      this.isDisabled = isDisabled;
      this.selectedTracks = overrides;
    }

  }

  public final class TrackPagerAdapter extends FragmentPagerAdapter {
    public TrackPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      // Position is an index into the sparse array, not a renderer index: with keys 0 and 2,
      // position 1 gives renderer 2's tab.
      return tabs.valueAt(position);
    }

    @Override
    public int getCount() {
      return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      TrackSelectionFragment tab = tabs.valueAt(position);
      // Titles are fixed strings per renderer type, and any other type gets the fallback label.
      switch (tab.mappedTrackInfo.getRendererType(tab.rendererIndex)) {
        case C.TRACK_TYPE_VIDEO: return "Video";
        case C.TRACK_TYPE_AUDIO: return "Ses";
        case C.TRACK_TYPE_TEXT: return "Altyaz\u0131";
        default: return "Di\u011fer";
      }
    }

  }

  public TrackSelectionDialog() {
    tabs = new SparseArray<>();
    rendererIndices = new ArrayList<>();
    // Retaining the instance keeps tabs and its fragments across configuration changes.
    setRetainInstance(true);
  }

  public static void applySelection(

      DefaultTrackSelector.Parameters parameters,

      MappedTrackInfo mappedTrackInfo,
          TrackSelectionDialog dialog,

                                     DefaultTrackSelector trackSelector,
          DialogInterface dialogInterface, int which) {

    // Starts from the given parameters so that settings unrelated to these renderers are kept.
    DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();

    // Every renderer is rebuilt, including those without a tab, which end up enabled with no
    // override.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {

      // Existing overrides of this renderer are dropped before the tab's selection is applied.
      builder.clearSelectionOverrides(i);

      TrackSelectionFragment tab = dialog.tabs.get(i);
      boolean isDisabled = tab != null && tab.isDisabled;

      builder.setRendererDisabled(i, isDisabled);

      List<SelectionOverride> trackOverrides = tab == null ? Collections.emptyList() : tab.selectedTracks;

      if(!trackOverrides.isEmpty()){
        TrackGroupArray trackGroup = mappedTrackInfo.getTrackGroups(i);
        // Only the first override is applied, so with overrides [a, b] only a is set.
        SelectionOverride override = trackOverrides.get(0);
        builder.setSelectionOverride(i, trackGroup, override);
      }
    }

    // Passing the builder applies all the rebuilt renderer settings to the selector in one step.
    trackSelector.setParameters(builder);
  }

  public static boolean isRendererSupported(MappedTrackInfo mappedTrackInfo, int index) {
    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(index);
    if (trackGroups.length == 0) {
      // No track groups for this renderer.
      return false;
    }

    // Only audio, video and text renderers count as supported; any other type returns false.
    int rendererType = mappedTrackInfo.getRendererType(index);
    if (rendererType == C.TRACK_TYPE_AUDIO
            || rendererType == C.TRACK_TYPE_VIDEO
            || rendererType == C.TRACK_TYPE_TEXT) {
      return true;
    }

    return false;
  }

  public static boolean hasSupportedRenderer(DefaultTrackSelector trackSelector) {
    // Mapped info is null before the selector has mapped any tracks, and that case returns false.
    MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo != null) {
      boolean hasSupportedTracks = false;
      // Stops at the first supported renderer.
      for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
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
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
    dialog.setTitle("Medya Ayarlar\u0131");
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.dialog_track_selection, container, false);
    TabLayout tabLayout = rootView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = rootView.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = rootView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = rootView.findViewById(R.id.track_selection_dialog_ok_button);

    TrackPagerAdapter trackPagerAdapter = new TrackPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(trackPagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // The tab strip is hidden when there is at most one tab, since there is nothing to switch
    // between.
    tabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);

    cancelButton.setOnClickListener(view -> dismiss());
    okButton.setOnClickListener(this::onOkClicked);
    return rootView;
  }

  public void onOkClicked(View view) {
    // The dialog is passed with BUTTON_POSITIVE so the listener can treat this as a standard
    // positive click; dismiss follows, which also triggers onDismiss.
    okListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
    dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // super runs first so the fragment finishes dismissing before the listener is told.
    dismissListener.onDismiss(dialog);
  }

}
