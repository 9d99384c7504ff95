package com.lanrato.riversdk.gm99.floatview.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Which item a tap on the circle menu picks: the sector the touch point's angle from the centre
 * falls in; the sectors depend on the item count and on the screen side the menu opens from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CircleMenuTest {

    private final List<String> clicked = new ArrayList<>();

    /** A menu of the given items, measured and laid out at the given side (1 left, 2 right). */
    private CircleMenu menu(int side, String... names) {
        List<MenuFunctionInfo> items = new ArrayList<>();
        for (String name : names) {
            MenuFunctionInfo item = new MenuFunctionInfo();
            item.setFUNCTION_NAME(name);
            item.setHAS_RED_POINT("0");
            items.add(item);
        }
        CircleMenu menu = new CircleMenu(RuntimeEnvironment.getApplication(), 330);
        menu.addMenuItem(items);
        menu.setOnMenuItemClickListener((name, info) -> clicked.add(name));
        menu.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED lets the menu pick its own size, as WRAP_CONTENT would in a parent with no
        // limit.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        menu.measure(unspecified, unspecified);
        // The side is set between measure and layout, so the layout places the items for that
        // side.
        menu.updatePosition(side);
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        return menu;
    }

    /** The item a tap at each angle (degrees, y downwards) picks; "-" for none. */
    private List<String> tapAt(CircleMenu menu, int... degrees) {
        View close = menu.findViewWithTag(CircleMenu.CLOSE);
        float cx = close.getLeft() + close.getWidth() / 2f;
        float cy = close.getTop() + close.getHeight() / 2f;
        List<String> picked = new ArrayList<>();
        for (int degree : degrees) {
            clicked.clear();
            MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                    (float) (cx + 200 * Math.cos(Math.toRadians(degree))), (float) (cy + 200 * Math.sin(Math.toRadians(degree))), 0);
            menu.onTouchEvent(up);
            up.recycle();
            picked.add(clicked.isEmpty() ? "-" : clicked.get(0));
        }
        return picked;
    }

    @Test
    public void fiveItemsOnTheLeft_sectorEdgesLieHalfASectorEitherSideOfEachItem() {
        CircleMenu menu = menu(1, "a", "b", "c", "d", "e");

        // eight sectors from the top clockwise (the item middles: FloatViewManagerTest's menu test);
        // edges 22.5 degrees either side of each item's middle
        assertEquals(List.of("a", "b", "d", "e"), tapAt(menu, -70, -60, 60, 110));
    }

    @Test
    public void threeItemsOnTheLeft_sixSectorsStartingStraightUp() {
        CircleMenu menu = menu(1, "a", "b", "c");

        // Six 60-degree sectors from -90: a covers -90..-30, b -30..30, c 30..90; -100, 100 and
        // 180 fall in the empty ones.
        assertEquals(List.of("-", "a", "b", "c", "-", "-"), tapAt(menu, -100, -80, 10, 80, 100, 180));
    }

    @Test
    public void fiveItemsOnTheRight_mirroredFromTheTopCounterClockwise() {
        CircleMenu menu = menu(2, "a", "b", "c", "d", "e");

        // Mirrored: a at -90, then b -135, c 180, d 135, e 90, going anticlockwise; the right half
        // (45, 0) has no items.
        assertEquals(List.of("a", "b", "c", "d", "e", "-", "-"), tapAt(menu, -90, -135, 180, 135, 90, 45, 0));
    }
}
