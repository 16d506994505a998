/*
 * Stand-in for the RichTextEditor of the rich-text editor code (here under com.viewutils.richview),
 * which has no published artifact. An editor of text blocks and image blocks, top to bottom: an
 * image goes in at the cursor, splitting the text there; the × on an image takes it out again and
 * joins the text around it. buildEditData() gives the blocks in order, getRichEditData() the text
 * and the image paths; setLength caps the text of all blocks together.
 */
package com.viewutils.richview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RichTextEditor extends ScrollView {

    public interface OnTextChangedListener {
        void onTextChanged(RichTextEditor editor);

        void beforTextChanged(RichTextEditor editor);
    }

    /**
     * One block: text in inputStr (empty for an image), or the image's path in imagePath.
     */
    public static class EditData {
        public String inputStr = "";
        public String imagePath;
    }

    private final LinearLayout allLayout;
    private EditText lastFocusEdit;
    private OnTextChangedListener listener;
    private int maxLength = Integer.MAX_VALUE;

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lastFocusEdit = createEditText("");
        allLayout.addView(lastFocusEdit);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    public void setLength(int length) {
        this.maxLength = length;
    }

    /**
     * Puts the cursor at the end of the block last written in and opens the keyboard.
     */
    public void focusEditor() {
        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(lastFocusEdit.length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(lastFocusEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void insertImage(String imagePath) {
        Bitmap bitmap = decode(imagePath);
        if (bitmap == null) {
            return;
        }
        int cursor = Math.max(0, lastFocusEdit.getSelectionStart());
        String text = lastFocusEdit.getText().toString();
        String after = text.substring(Math.min(cursor, text.length()));
        lastFocusEdit.getText().delete(Math.min(cursor, text.length()), text.length());

        int index = allLayout.indexOfChild(lastFocusEdit);
        allLayout.addView(createImageBlock(imagePath, bitmap), index + 1);
        EditText next = createEditText(after);
        allLayout.addView(next, index + 2);
        lastFocusEdit = next;
        next.requestFocus();
        next.setSelection(0);
        notifyChanged();
    }

    public List<EditData> buildEditData() {
        List<EditData> list = new ArrayList<>();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                data.inputStr = ((EditText) child).getText().toString();
            } else {
                data.imagePath = (String) child.getTag();
            }
            list.add(data);
        }
        return list;
    }

    /**
     * "text": the text of all blocks, joined (a StringBuilder); "imgUrls": the image paths in
     * order (a List of String).
     */
    public HashMap<String, Object> getRichEditData() {
        StringBuilder text = new StringBuilder();
        List<String> imgUrls = new ArrayList<>();
        for (EditData data : buildEditData()) {
            if (data.imagePath != null) {
                imgUrls.add(data.imagePath);
            } else {
                text.append(data.inputStr);
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("imgUrls", imgUrls);
        return map;
    }

    private EditText createEditText(String text) {
        final EditText edit = new EditText(getContext());
        edit.setBackgroundColor(Color.TRANSPARENT);
        edit.setGravity(Gravity.TOP | Gravity.LEFT);
        edit.setText(text);
        edit.setFilters(new InputFilter[]{new TotalLengthFilter()});
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastFocusEdit = edit;
                }
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) {
                    listener.beforTextChanged(RichTextEditor.this);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyChanged();
            }
        });
        edit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private View createImageBlock(String imagePath, Bitmap bitmap) {
        final FrameLayout block = new FrameLayout(getContext());
        block.setTag(imagePath);
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        block.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView delete = new TextView(getContext());
        delete.setText("×");
        delete.setTextSize(20);
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0x80000000);
        delete.setPadding(16, 0, 16, 0);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImageBlock(block);
            }
        });
        block.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        block.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return block;
    }

    private void removeImageBlock(View block) {
        int index = allLayout.indexOfChild(block);
        allLayout.removeView(block);
        View before = allLayout.getChildAt(index - 1);
        View after = allLayout.getChildAt(index);
        if (before instanceof EditText && after instanceof EditText) {
            EditText first = (EditText) before;
            int join = first.length();
            String rest = ((EditText) after).getText().toString();
            allLayout.removeView(after);
            // The text is already counted in the total, so the length cap does not cut it here.
            InputFilter[] filters = first.getFilters();
            first.setFilters(new InputFilter[0]);
            first.getText().append(rest);
            first.setFilters(filters);
            first.setSelection(join);
            lastFocusEdit = first;
        }
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onTextChanged(this);
        }
    }

    private int totalTextLength() {
        int total = 0;
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            if (child instanceof EditText) {
                total += ((EditText) child).length();
            }
        }
        return total;
    }

    /**
     * Decoded at no more than twice the screen's width, enough to show it across the editor.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        int target = getResources().getDisplayMetrics().widthPixels * 2;
        int sample = 1;
        while (target > 0 && options.outWidth / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Keeps the text of all blocks together within the length set by setLength.
     */
    private class TotalLengthFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int left = maxLength - (totalTextLength() - (dend - dstart));
            if (left >= end - start) {
                return null;
            }
            return left <= 0 ? "" : source.subSequence(start, start + left);
        }
    }
}
