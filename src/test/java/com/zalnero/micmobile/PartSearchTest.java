package com.zalnero.micmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnero.micmobile.CrossReference.CrossReference;
import com.zalnero.micmobile.LookUp.ListViewAndroidExample;
import com.zalnero.micmobile.PartSearch.PartSearch;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PartSearchTest extends ScreenTest {

    static PartSearch fromMenu() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        menu(lookup, "Part Search");
        return start(PartSearch.class, next(lookup));
    }

    /** Types into a search box and presses Enter. */
    static void search(Activity screen, int box, String text) {
        EditText field = screen.findViewById(box);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** Each row of a list as "first | second". */
    static List<String> rows(ListView list, int first, int second) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(first)).getText() + " | " + ((TextView) row.findViewById(second)).getText());
        }
        return rows;
    }

    static List<String> specs(Activity screen) {
        return rows(screen.findViewById(R.id.part_search_spec_list), R.id.spec_description, R.id.spec_value);
    }

    static List<String> applications(Activity screen) {
        return rows(screen.findViewById(R.id.part_search_list), R.id.txt_ttlsm_row, R.id.txt_ttlcontact_row2);
    }

    @Test
    public void partRowShowsImageSpecsAndApplications() {
        ListViewAndroidExample lookup = logIn("demo", "demo123");
        LookUpTest.tap(lookup, "2014", "M1600");
        PartSearch part = start(PartSearch.class, next(lookup));

        assertEquals(View.GONE, part.findViewById(R.id.header).getVisibility());
        assertNotNull(((ImageView) part.findViewById(R.id.part_search_image)).getDrawable());
        assertEquals(List.of("Description | Value", "Height | 5.2 in", "Thread | M20x1.5"), specs(part));
        assertEquals(List.of("FORD   F150   2014 - 2016 | Engine"), applications(part));

        part.findViewById(R.id.part_search_applications).performClick();
        assertEquals(View.VISIBLE, part.findViewById(R.id.content_applications).getVisibility());
        assertEquals(View.GONE, part.findViewById(R.id.content_specs).getVisibility());
        part.findViewById(R.id.part_search_specs).performClick();
        assertEquals(View.VISIBLE, part.findViewById(R.id.content_specs).getVisibility());
        assertEquals(View.GONE, part.findViewById(R.id.content_applications).getVisibility());
    }

    @Test
    public void typedNumberIsLookedUpAndTheSearchButtonClears() {
        PartSearch part = fromMenu();
        search(part, R.id.part_search_box, " m1620");
        assertEquals(List.of("Description | Value", "Height | 3.4 in"), specs(part));
        // one row a run of years of one make, model and position
        assertEquals(List.of("FORD   F150   2015 - 2016 | Engine", "FORD   FOCUS   2015 | Engine"), applications(part));

        part.findViewById(R.id.part_search).performClick();
        assertNull(((ListView) part.findViewById(R.id.part_search_list)).getAdapter());
        assertNull(((ListView) part.findViewById(R.id.part_search_spec_list)).getAdapter());
        assertEquals("", ((EditText) part.findViewById(R.id.part_search_box)).getText().toString());

        search(part, R.id.part_search_box, "XYZ");
        assertEquals("No information available", LookUpTest.toast());
        assertEquals(0, specs(part).size());
    }

    @Test
    public void menuCatalogsAndFooterButtons() {
        PartSearch part = fromMenu();
        assertCatalogsOpen(part);
        part.findViewById(R.id.look_up).performClick();
        Intent lookup = next(part);
        assertEquals(ListViewAndroidExample.class.getName(), lookup.getComponent().getClassName());
        assertEquals("demo", lookup.getStringExtra("login"));
        part.findViewById(R.id.cross_reference).performClick();
        Intent crossReference = next(part);
        assertEquals(CrossReference.class.getName(), crossReference.getComponent().getClassName());
        assertEquals("demo123", crossReference.getStringExtra("password"));
    }
}
