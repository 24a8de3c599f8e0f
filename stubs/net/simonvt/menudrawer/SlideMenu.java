package net.simonvt.menudrawer;

/*
 * Small stand-in for the third-party drawer library's SlideMenu, written for this project with
 * only the members the app calls. The menu is a left side panel, 80% of the width, that slides
 * in over the content and out again.
 */

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlideMenu extends FrameLayout {

	private static final float MENU_WIDTH_RATIO = 0.8f;
	private static final int ANIMATION_DURATION = 250;

	private final FrameLayout contentContainer;
	private final FrameLayout menuContainer;
	private boolean menuOpen;
	private boolean drawerIndicatorEnabled;

	/** Makes a new SlideMenu the activity's content view and returns it. */
	public static SlideMenu attach(Activity activity) {
		SlideMenu slideMenu = new SlideMenu(activity);
		activity.setContentView(slideMenu);
		return slideMenu;
	}

	private SlideMenu(Context context) {
		super(context);
		contentContainer = new FrameLayout(context);
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuContainer = new FrameLayout(context);
		// Touches on the open menu must not fall through to the content below it.
		menuContainer.setClickable(true);
		menuContainer.setVisibility(View.GONE);
		addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.TOP));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		menuContainer.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * MENU_WIDTH_RATIO);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMenuView(View view) {
		menuContainer.removeAllViews();
		menuContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view) {
		contentContainer.removeAllViews();
		contentContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only remembered: this stand-in draws no indicator. */
	public void setDrawerIndicatorEnabled(boolean enabled) {
		drawerIndicatorEnabled = enabled;
	}

	public void toggleMenu() {
		if (menuOpen) {
			closeMenu(true);
		} else {
			openMenu(true);
		}
	}

	public void openMenu(boolean animate) {
		menuOpen = true;
		menuContainer.animate().cancel();
		menuContainer.setVisibility(View.VISIBLE);
		if (animate) {
			menuContainer.setTranslationX(-menuWidth());
			menuContainer.animate().translationX(0).setDuration(ANIMATION_DURATION);
		} else {
			menuContainer.setTranslationX(0);
		}
	}

	public void closeMenu(boolean animate) {
		menuOpen = false;
		menuContainer.animate().cancel();
		if (animate && menuContainer.getVisibility() == View.VISIBLE) {
			menuContainer.animate().translationX(-menuWidth()).setDuration(ANIMATION_DURATION)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							if (!menuOpen) {
								menuContainer.setVisibility(View.GONE);
							}
						}
					});
		} else {
			menuContainer.setVisibility(View.GONE);
		}
	}

	private int menuWidth() {
		int width = menuContainer.getWidth();
		return width > 0 ? width : (int) (getWidth() * MENU_WIDTH_RATIO);
	}
}
