/*
 * Loads a text sticker's wording, three colours and three slider values from the starting intent,
 * shows them live on a preview TextView, and on Done returns the starting extras overwritten with
 * the edited values. Every text change, slider move and accepted colour pick goes through
 * updatePreview, which restyles the preview with TextStickerView.style and resizes it with
 * wordFitSize. Colours live in the colors array until Done; leaving any other way sets no result.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import yuku.ambilwarna.AmbilWarnaDialog;

// Edits a text sticker: EditImage sends its extras and gets them back, edited, on Done.
public class TextActivity extends AppCompatActivity {

    EditText editText;
    TextView previewText;
    SeekBar textAlphaSeekBar;
    SeekBar shadowSeekBar;
    SeekBar bgAlphaSeekBar;
    // Text, shadow and background colours, in that order.
    int[] colors = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        Intent intent = getIntent();
        editText = findViewById(R.id.edit_text);
        previewText = findViewById(R.id.text_preview);
        textAlphaSeekBar = findViewById(R.id.seek_text_alpha);
        shadowSeekBar = findViewById(R.id.seek_shadow);
        bgAlphaSeekBar = findViewById(R.id.seek_bg_alpha);
        // Defaults for a new text: white text over a black shadow, and background colour 0, which
        // is fully transparent.
        colors[0] = intent.getIntExtra("tColor", Color.WHITE);
        colors[1] = intent.getIntExtra("shadowColor", Color.BLACK);
        colors[2] = intent.getIntExtra("bgColor", 0);
        editText.setText(intent.getStringExtra("text"));
        // Text alpha is a percent, shadowProg becomes the shadow radius in setShadowLayer, and
        // bgAlpha from 0 to 255 scales the background colour's own alpha, so 255 leaves it as it
        // is.
        textAlphaSeekBar.setProgress(intent.getIntExtra("tAlpha", 100));
        shadowSeekBar.setProgress(intent.getIntExtra("shadowProg", 5));
        bgAlphaSeekBar.setProgress(intent.getIntExtra("bgAlpha", 255));
        // once laid out, so the preview knows its width
        previewText.post(this::updatePreview);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePreview();
            }
        });
        // One listener serves all three bars; it need not know which bar moved because
        // updatePreview reads all of them.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        textAlphaSeekBar.setOnSeekBarChangeListener(seekListener);
        shadowSeekBar.setOnSeekBarChangeListener(seekListener);
        bgAlphaSeekBar.setOnSeekBarChangeListener(seekListener);

        int[] colorButtons = {R.id.btn_text_color, R.id.btn_shadow_color, R.id.btn_bg_color};
        for (int i = 0; i < colorButtons.length; i++) {
            // A final copy of the index lets each click handler edit only its own button's slot in
            // colors.
            final int which = i;
            findViewById(colorButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens on the slot's current colour; cancelling leaves that colour
                    // untouched.
                    new AmbilWarnaDialog(TextActivity.this, colors[which], new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            // An accepted colour is kept only in colors and shown in the preview;
                            // it reaches EditImage only through Done.
                            colors[which] = color;
                            updatePreview();
                        }
                    }).show();
                }
            });
        }

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the extras as they came, so the place, size, font and rotation
                // pass through unchanged.
                Intent data = new Intent().putExtras(getIntent());
                data.putExtra("text", editText.getText().toString());
                data.putExtra("tColor", colors[0]);
                data.putExtra("tAlpha", textAlphaSeekBar.getProgress());
                data.putExtra("shadowColor", colors[1]);
                data.putExtra("shadowProg", shadowSeekBar.getProgress());
                data.putExtra("bgColor", colors[2]);
                data.putExtra("bgAlpha", bgAlphaSeekBar.getProgress());
                // A new text sends bgDrawable as an int, an edited one as a String; EditImage
                // reads a String.
                data.putExtra("bgDrawable", String.valueOf(getIntent().getExtras().get("bgDrawable")));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    void updatePreview() {
        // Applies text, colours, text alpha, shadow radius and background alpha together, so any
        // one change reapplies all of them.
        TextStickerView.style(previewText, editText.getText(), colors[0], textAlphaSeekBar.getProgress(), colors[1],
                shadowSeekBar.getProgress(), colors[2], bgAlphaSeekBar.getProgress());
        // The size is the largest up to 28 sp at which the widest word fits the text area, the
        // width minus total padding; a widest word of 600 px at 28 sp in a 300 px area gives 14
        // sp. Before layout the width is 0, which gives size 0 for any non-empty word, so the
        // first call is posted.
        previewText.setTextSize(TextStickerView.wordFitSize(previewText,
                previewText.getWidth() - previewText.getTotalPaddingLeft() - previewText.getTotalPaddingRight(), 28));
    }
}
