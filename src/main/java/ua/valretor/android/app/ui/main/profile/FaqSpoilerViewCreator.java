/*
 * Builds one collapsible FAQ entry: it inflates spoiler_faq, sets the title and body text, and
 * wires a SpoilerView so that tapping its head toggles expansion. An expand-state listener swaps
 * the dropdown icon between its up and down images. An instance holds only the two strings, so
 * each createView call produces a new, independent view.
 */
package ua.valretor.android.app.ui.main.profile;

import android.view.LayoutInflater;
import android.view.SpoilerView;
import android.view.View;
import android.view.ViewCreator;
import android.view.ViewGroup;
import android.widget.ImageView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.TextView;

public class FaqSpoilerViewCreator implements ViewCreator {
	private final String body;
	private final String title;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup root) {
		View view = inflater.inflate(
				R.layout.spoiler_faq, root, false);
		SpoilerView spoilerView = (SpoilerView) view.findViewById(
				R.id.spoiler_view);
		ImageView imageView = (ImageView) view.findViewById(
				R.id.dropdown_icon);
		// The listener is registered before setExpanded(false), so if that call reports the state,
		// the icon starts in its down form.
		spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {

			@Override
			public void onExpandStateChanged(boolean value) {
				if (value) {
					imageView.setImageResource(
							R.mipmap.icon_dropdawn_up);
				}
				 else {
					imageView.setImageResource(
							R.mipmap.icon_dropdawn_down);
				}
			}
		});
		spoilerView.setExpanded(false);
		spoilerView.getHead().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each tap inverts the current state: collapsed becomes expanded and expanded
				// becomes collapsed.
				spoilerView.setExpanded(!spoilerView.getExpanded());
			}
		});
		((TextView) view.findViewById(R.id.title_textview)).setText(title);
		((TextView) view.findViewById(R.id.body_textview)).setText(body);
		return view;
	}

	/**
	 * The parameter order is title and then body. Both are plain strings, so swapping the
	 * arguments at a call site compiles but shows them in the wrong places.
	 */
	public FaqSpoilerViewCreator(String title, String body) {
		this.body = body;
		this.title = title;
	}
}
