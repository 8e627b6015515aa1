/*
 * Marks three teachers as favourites for a student, then checks the my-teachers list and its
 * toolbar search. The toolbar icon toggles the search field between GONE and VISIBLE, and typing
 * "TI" narrows the list to tina, so the match ignores case.
 */
package com.lorlenor.fragment;

import android.view.View;
import android.widget.EditText;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MyTeachersFragmentTest extends StudentTestCase {

    @Test
    public void listMyTeachersAndSearchThemByName() {
        String sid = student("stella");
        for (String name : new String[]{"tina", "tom", "ann"}) {
            favourite(sid, teacher(name));
        }
        HomeActivity home = home("stella");
        assertEquals("[tina, Request Session, tom, Request Session, ann, Request Session]", myTeachers(home));
        EditText search = (EditText) home.findViewById(R.id.et_search);
        assertEquals(View.GONE, search.getVisibility());
        click(home, R.id.iv_toolbar_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("TI");
        // The list is idled so the filter has been applied before the texts are read.
        idle();
        assertEquals("[tina, Request Session]", texts(home.findViewById(R.id.rv_my_teacher)).toString());
        search.setText("");
        idle();
        // Each row gives two texts, the name and the button, so half of the count is the row
        // count: 3 once the query is cleared.
        assertEquals(3, texts(home.findViewById(R.id.rv_my_teacher)).size() / 2);
        click(home, R.id.iv_toolbar_search);
        assertEquals(View.GONE, search.getVisibility());
    }
}
