/*
 * A plain EditText stands in for the search view; the listener is called only on the keyboard's
 * search action, so onSuggestionClicked is never called.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * Stand-in for the floating search view library, which is not served: a one-line search box that
 * reports its query to the listener when the keyboard's search action is pressed.
 */
public class FloatingSearchView extends EditText {

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHint(android.R.string.search_go);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setOnSearchListener(final OnSearchListener listener) {
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                listener.onSearchAction(getText().toString());
                return true;
            }
        });
    }

    /** This box never dims what lies behind it, so there is nothing to switch. */
    public void setDimBackground(boolean dimBackground) {
    }

    public void clearQuery() {
        setText("");
    }
}
