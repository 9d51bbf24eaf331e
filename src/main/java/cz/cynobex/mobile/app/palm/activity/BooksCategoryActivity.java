package cz.cynobex.mobile.app.palm.activity;

/**
 * Book category details activity.
 */
public class BooksCategoryActivity extends NetworkListActivity {

}
