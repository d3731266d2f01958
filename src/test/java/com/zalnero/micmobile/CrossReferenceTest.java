/*
 * Tests the cross reference screen, opened from the lookup screen's menu after logging in. It
 * searches by competitor number, reads the result table back as text, clears it with the screen's
 * button, and searches for a number with no match. It also checks that the footer takes bottom
 * padding from a display cutout, and where the menu catalogs and the footer buttons lead.
 */
package com.zalnero.micmobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalnero.micmobile.CrossReference.CrossReference;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;
import com.zalnero.micmobile.PartSearch.PartSearch;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CrossReferenceTest extends ScreenTest {

    static CrossReference fromMenu() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        menu(lookup, "Cross Reference");
        return start(CrossReference.class, next(lookup));
    }

    /**
     * Reads the one TableLayout inside the scroll view and joins each row's trimmed cell texts
     * with " | ". An empty scroll view, which is what a cleared search leaves, gives no rows.
     */
    static List<String> table(CrossReference screen) {
        List<String> rows = new ArrayList<>();
        ScrollView scroll = screen.findViewById(R.id.cross_reference_scroll_view);
        if (scroll.getChildCount() == 0) return rows;
        TableLayout table = (TableLayout) scroll.getChildAt(0);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) cells.add(((TextView) row.getChildAt(c)).getText().toString().trim());
            rows.add(String.join(" | ", cells));
        }
        return rows;
    }

    @Test
    public void competitorNumberShowsItsPartsAndTheButtonClears() {
        CrossReference screen = fromMenu();
        // The query is typed in lower case, and the table shows the number in upper case: a header
        // row first, then one row for each matching part.
        PartSearchTest.search(screen, R.id.cross_reference_search_box, "pf47");
        assertEquals(List.of("Competitor # | Mighty Part # | Competitor", "PF47 | M1600 | Roadstar", "PF47 | M1620 | Acme Filters"), table(screen));
        // The caution text stays hidden while results show, and comes back once the table is
        // cleared.
        assertEquals(View.GONE, screen.findViewById(R.id.cross_reference_caution).getVisibility());

        screen.findViewById(R.id.cross_reference).performClick();
        assertEquals(0, table(screen).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cross_reference_caution).getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.cross_reference_search_box)).getText().toString());

        PartSearchTest.search(screen, R.id.cross_reference_search_box, "NONE9");
        // A number with no match leaves only the header row.
        assertEquals(List.of("Competitor # | Mighty Part # | Competitor"), table(screen));
    }

    @Test
    public void footerIsPaddedAboveABottomCutout() {
        View footer = fromMenu().findViewById(R.id.footer);
        // A bottom cutout inset of 64 pixels is expected to become the footer's bottom padding.
        footer.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 0, 0, 64), null, null, null, null)).build());
        assertEquals(64, footer.getPaddingBottom());
    }

    @Test
    public void menuCatalogsAndFooterButtons() {
        CrossReference screen = fromMenu();
        assertCatalogsOpen(screen);
        screen.findViewById(R.id.look_up).performClick();
        assertEquals(ListViewAndroidExample.class.getName(), next(screen).getComponent().getClassName());
        // The part search button starts PartSearch with the login extra.
        screen.findViewById(R.id.part_search).performClick();
        Intent partSearch = next(screen);
        assertEquals(PartSearch.class.getName(), partSearch.getComponent().getClassName());
        assertEquals("demo", partSearch.getStringExtra("login"));
    }
}
