/*
 * Shows one network book as a page of a pager. The position argument picks a tree from the hosting
 * NetworkBookInfoActivity, and once the activity exists the title, authors, tags, description,
 * cover and up to four action buttons are filled from that tree's book. The host must also
 * implement PagerFragmentConnection, whose downloader connection is passed when the actions are
 * built. Between onStart and onStop the fragment listens to the network library and rebuilds its
 * buttons on each change; after an added item it runs the read and demo actions. Tapping the cover
 * toggles the scroll view between top and bottom.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.network.BookDownloaderServiceConnection;
import cz.cynobex.mobile.app.core.network.action.BookAction;
import cz.cynobex.mobile.app.core.network.action.NetworkBookActions;
import cz.cynobex.mobile.app.palm.activity.NetworkBookInfoActivity;
import cz.cynobex.mobile.app.palm.utils.Analytics;

import java.util.List;

import org.geometerplus.fbreader.network.NetworkBookItem;
import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkBookTree;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLLoadableImage;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;

public class NetworkBookDetailFragment extends Fragment implements NetworkLibrary.ChangeListener {

    /**
     * The position goes into the arguments bundle rather than a field, so it is still there when
     * the system recreates the fragment; onCreate reads it back.
     */
    public static NetworkBookDetailFragment newInstance(int position) {
        NetworkBookDetailFragment fragment = new NetworkBookDetailFragment();

        Bundle args = new Bundle();
        args.putInt(STATE_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    private static final String STATE_POSITION = "state_position";
    @InjectView(R.id.parallaxScrollView)
    protected ParallaxScrollView scrollView;
    @InjectView(R.id.bookCover)
    protected ImageView bookCoverImageView;
    @InjectView(R.id.book_title)
    protected TextView bookTitle;
    @InjectView(R.id.book_authors)
    protected TextView bookAuthors;
    @InjectView(R.id.book_tags)
    protected TextView bookTags;
    @InjectView(R.id.book_description)
    protected TextView bookDescription;
    /**
     * Remembers which end the last cover tap scrolled to. It starts at FOCUS_DOWN, so the first
     * tap scrolls up to the top.
     */
    private int currentScrollFocus = View.FOCUS_DOWN;
    private final ZLResource myResource = ZLResource.resource("bookInfo");
    private NetworkBookItem book;
    /**
     * Filled by setupButtons and replaced on every rebuild; onLibraryChanged iterates the latest
     * list.
     */
    private List<NetworkBookActions.NBAction> actions;
    private int position;
    /**
     * The host activity, cast in onAttach; setupButtons asks it for the book downloader
     * connection.
     */
    private PagerFragmentConnection connection;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the interface fails at attach time with its class name, instead of
        // failing later inside setupButtons.
        try {
            connection = (PagerFragmentConnection) activity;
        } catch (ClassCastException e) {
            throw new UnsupportedOperationException(
                    "Activity " + activity.getClass().getSimpleName() + " must implement " + PagerFragmentConnection.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only for fragments built through newInstance.
        position = getArguments().getInt(STATE_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_network_book_detail, container, false);
        ButterKnife.inject(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.onScreenStart(getActivity(), getString(R.string.BookDetailScreen));

        // The activity must be a NetworkBookInfoActivity. If the tree at this position is not a
        // book tree, bookTree and book stay null, the views keep their layout defaults and
        // onLibraryChanged ignores every change.
        FBTree tree = ((NetworkBookInfoActivity) getActivity()).getSelectedTree(position);
        if (tree instanceof NetworkBookTree) {
            bookTree = (NetworkBookTree) tree;
            book = bookTree.Book;
            initializeLayout();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is paired with the removal in onStop, so library changes only reach a
        // started fragment.
        NetworkLibrary.Instance().addChangeListener(this);
    }

    @OnClick(R.id.bookCover)
    protected void onCoverImageClicked() {
        // The toggle is posted, and scrollTo posts again, so the full scroll runs after pending
        // layout work. Example: a stored FOCUS_UP becomes FOCUS_DOWN and scrolls to the bottom.
        // Any other stored value returns early and changes nothing.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int newFocus;
                switch (currentScrollFocus) {
                    case View.FOCUS_UP:
                        newFocus = View.FOCUS_DOWN;
                        break;
                    case View.FOCUS_DOWN:
                        newFocus = View.FOCUS_UP;
                        break;
                    default:
                        return;
                }
                scrollTo(newFocus);
                currentScrollFocus = newFocus;
            }
        });
    }


    private void initializeLayout() {
        // A book tree that has no book closes the whole activity instead of showing an empty page.
        if (book == null) {
            getActivity().finish();
        } else {
            setupDescription();
            setupInfo();
            setupCover();
            setupButtons(scrollView);
        }
    }

    private void scrollTo(final int position) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(position);
            }
        });
    }


    /**
     * A null summary falls back to the localized noDescription text of the bookInfo resource.
     */
    private void setupDescription() {
        CharSequence description = book.getSummary();
        if (description == null) {
            description = myResource.getResource("noDescription").getValue();
        }
        bookDescription.setText(description);
        // LinkMovementMethod makes links in the description clickable. The colour is then replaced
        // by a single-colour list of the default colour, so the text keeps that colour in every
        // state.
        bookDescription.setMovementMethod(new LinkMovementMethod());
        bookDescription.setTextColor(ColorStateList.valueOf(bookDescription.getTextColors().getDefaultColor()));
    }

    private void setupInfo() {
        bookTitle.setText(getString(R.string.BookTitle, book.Title));

        if (book.Authors.size() > 0) {
            bookAuthors.setVisibility(View.VISIBLE);
            // Joins the author display names with commas. Two authors A and B give "A, B", which
            // is then formatted through the BookAuthor string.
            final StringBuilder authorsText = new StringBuilder();
            for (NetworkBookItem.AuthorData author : book.Authors) {
                if (authorsText.length() > 0) {
                    authorsText.append(", ");
                }
                authorsText.append(author.DisplayName);
            }
            bookAuthors.setText(getString(R.string.BookAuthor, authorsText));
        } else {
            bookAuthors.setVisibility(View.GONE);
        }
        if (book.Tags.size() > 0) {
            final StringBuilder tagsText = new StringBuilder();
            for (String tag : book.Tags) {
                if (tagsText.length() > 0) {
                    tagsText.append(", ");
                }
                tagsText.append(tag);
            }
            bookTags.setText(getString(R.string.BookTags, tagsText));
        }
    }

    private void setupCover() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cover bounds are two thirds of the screen height, and a width two thirds of that
        // height. The multiplication runs before the integer division. Example: 1920 px tall gives
        // maxHeight 1280 and maxWidth 853.
        final int maxHeight = metrics.heightPixels * 2 / 3;
        final int maxWidth = maxHeight * 2 / 3;

        final ZLImage cover = NetworkTree.createCover(book);


        final Bitmap coverBitmap;
        if (cover != null) {
            ZLAndroidImageData data = null;
            final ZLAndroidImageManager mgr = ZLAndroidImageManager.Instance();
            // For a loadable image, data stays null here, so the code below first hides the cover.
            // The callback shows it once a bitmap is available and requests a layout, because the
            // view goes from GONE to VISIBLE.
            if (cover instanceof ZLLoadableImage) {
                final ZLLoadableImage img = (ZLLoadableImage) cover;

                img.startSynchronization(new Runnable() {
                    public void run() {
                        img.synchronizeFast();
                        ZLAndroidImageData data = mgr.getImageData(img);
                        if (data != null) {
                            Bitmap coverBitmap = data.getBitmap(maxWidth, maxHeight);
                            if (coverBitmap != null) {
                                bookCoverImageView.setImageBitmap(coverBitmap);
                                bookCoverImageView.setVisibility(View.VISIBLE);
                                scrollView.invalidate();
                                scrollView.requestLayout();
                            }
                        }
                    }
                });
            } else {
                // Only an image that is not loadable gets its data synchronously.
                data = mgr.getImageData(cover);
            }


            if (data != null) {
                coverBitmap = data.getBitmap(maxWidth, maxHeight);
            } else {
                coverBitmap = null;
            }
        } else {
            coverBitmap = null;
        }

        if (coverBitmap != null) {
            bookCoverImageView.setImageBitmap(coverBitmap);
            bookCoverImageView.setVisibility(View.VISIBLE);
        } else {
            bookCoverImageView.setVisibility(View.GONE);
        }
    }

    private void setupButtons(View view) {
        // The layout has four fixed button slots. When there are fewer actions than slots and
        // their count is odd, the second slot is skipped. Example: three actions fill slots 1, 3
        // and 4; one action fills slot 1 and hides the rest; two fill slots 1 and 2. Actions
        // beyond four are dropped.
        final int[] buttons = {R.id.book_action_button1, R.id.book_action_button2, R.id.book_action_button3, R.id.book_action_button4};

        NetworkBookInfoActivity activity = (NetworkBookInfoActivity) getActivity();

        actions = NetworkBookActions.getContextMenuActions(activity, bookTree, connection.getBookConnection());
        final boolean skipSecondButton = actions.size() < buttons.length && actions.size() % 2 == 1;
        int buttonNumber = 0;
        for (final NetworkBookActions.NBAction action : actions) {
            if (skipSecondButton && buttonNumber == 1) {
                buttonNumber++;
            }
            if (buttonNumber >= buttons.length) {
                break;
            }
            final int buttonId = buttons[buttonNumber++];
            final TextView button = (TextView) view.findViewById(buttonId);
            button.setText(action.getContextLabel(null));
            button.setVisibility(View.VISIBLE);
            // Each click runs the action and then rebuilds every button from a fresh action list,
            // so labels and enabled states are computed again.
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    action.run(bookTree);
                    updateView();
                }
            });
            button.setEnabled(action.isEnabled(null));
        }
        if (skipSecondButton) {
            final int buttonId = buttons[1];
            final View button = view.findViewById(buttonId);
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        }
        // Unused slots are hidden and lose their listeners, so an action from an earlier rebuild
        // cannot fire from a button that is now hidden.
        for (; buttonNumber < buttons.length; ++buttonNumber) {
            final int buttonId = buttons[buttonNumber];
            final View button = view.findViewById(buttonId);
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        }
    }

    /**
     * Called after a button click and after a library change. It re-lays out the scroll view
     * because button visibility may have changed.
     */
    private void updateView() {
        setupButtons(scrollView);
        scrollView.invalidate();
        scrollView.requestLayout();
    }

    /**
     * Set in onActivityCreated; it stays null when the selected tree is not a book tree.
     */
    private NetworkBookTree bookTree;

    @Override
    public void onLibraryChanged(final Code code, final Object[] params) {
        // InitializationFailed is ignored. The work moves to the UI thread because it touches
        // views.
        if (code != Code.InitializationFailed && book != null && bookTree != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateView();
                    // updateView has just rebuilt actions, so the loop sees the current list.
                    // After ItemAdded, every READ_BOOK or READ_DEMO action in it runs against the
                    // book tree.
                    if (Code.ItemAdded.equals(code)) {
                        for (BookAction action : actions) {
                            if (NetworkBookActions.READ_BOOK == action.Code || NetworkBookActions.READ_DEMO == action.Code) {
                                action.run(bookTree);
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkLibrary.Instance().removeChangeListener(this);
    }

    /**
     * The host activity must implement this so the fragment can reach the book downloader service
     * connection.
     */
    public interface PagerFragmentConnection {
        BookDownloaderServiceConnection getBookConnection();
    }
}
