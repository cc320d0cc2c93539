/*
 * Fragment with a form for a stream: a name field, a quality radio group and a create button.
 * Clicking the button checks that the name has text other than blanks. If it does, the name, a
 * fixed category code and the current edit flag go to the listener set through
 * setStreamSettingsOnCreateListener; if not, a short toast is shown. The host reads the chosen
 * quality with getVideoQuality and may prefill the name with setDataToFragment. onCreateView binds
 * the view fields, so setEditMode, getVideoQuality and setDataToFragment need the view to exist
 * first.
 */
package com.garvovik.vichatter.ui.mytranslation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.translations.TranslationCreateResult;
import com.garvovik.vichatter.model.video.VideoQualitySettings;

public class StreamSettingsFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = StreamSettingsFragment.class.getName();

    private RadioGroup qualityRadioGroup;
    private EditText streamNameEditText;
    private Button createButton;
    /**
     * The click handler calls this without a null check, so it must be set before the user can
     * press the button.
     */
    private StreamSettingsOnCreate listener;
    /**
     * Starts false and is passed unchanged to the listener, which decides between creating and
     * editing.
     */
    private boolean editMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_streamcreate, container, false);
        streamNameEditText = (EditText) view.findViewById(R.id.stream_name_edit);
        createButton = (Button) view.findViewById(R.id.stream_create_button);
        qualityRadioGroup = (RadioGroup) view.findViewById(R.id.stream_quality_radiogroup);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String streamName = streamNameEditText.getText().toString();
                // The trim makes a name of only spaces count as empty, so "   " takes the toast
                // branch.
                if (streamName != null && !streamName.trim().isEmpty()) {
                    // Every stream created from this form gets this same category code.
                    String categoryCode = "communication";
                    listener.onCreateClick(streamName, categoryCode, editMode);
                } else
                    Toast.makeText(getActivity(), "Вы не можете создать трансляцию с пустым названием", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    /**
     * Only the button label changes here; the flag itself takes effect when it is reported to the
     * listener on the next click.
     */
    public void setEditMode(boolean mode, String tName){
        editMode = mode;
        if (editMode)
            createButton.setText(R.string.stream_createedit_button);
        else
            createButton.setText(R.string.stream_create_button);
    }

    /**
     * Any checked id other than the normal button, including none checked (-1), gives 640x480. The
     * third value is twice the pixel count: 320*240 = 76800 and 640*480 = 307200.
     */
    public VideoQualitySettings getVideoQuality() {
        if (qualityRadioGroup.getCheckedRadioButtonId() == R.id.stream_quality_normal_radiobutton)
            return new VideoQualitySettings(320, 240, 76800 * 2);
        else
            return new VideoQualitySettings(640, 480, 307200 * 2);
    }

    public void setDataToFragment(TranslationCreateResult result){
        streamNameEditText.setText(result.getName());
    }

    public void setStreamSettingsOnCreateListener(StreamSettingsOnCreate listener) {
        this.listener = listener;
    }

    public interface StreamSettingsOnCreate {
        void onCreateClick(String streamName, String categoryCode, boolean editMode);
    }

}
