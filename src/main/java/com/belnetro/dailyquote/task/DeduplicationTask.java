/*
 * Removes duplicate Quote and Author rows that share an identifier, keeping one row per identifier
 * and moving references off each deleted row. doInBackground first checks with grouped queries
 * whether any identifier repeats, then runs the quote pass before the author pass; onPostExecute
 * then calls handler, which must be set before execute(). Both passes walk rows sorted by
 * identifier, so duplicates sit next to each other and only the last kept row needs remembering.
 * Deleted quotes hand their favorites to the survivor; deleted authors' quotes are repointed
 * together at the end.
 */
package com.belnetro.dailyquote.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.orm.SugarRecord;
import com.belnetro.dailyquote.model.Author;
import com.belnetro.dailyquote.model.FavoriteQuote;
import com.belnetro.dailyquote.model.Quote;

import java.util.ArrayList;
import java.util.List;

public class DeduplicationTask extends AsyncTask<Bundle, Void, Bundle> {

    private static final String TAG = DeduplicationTask.class.getSimpleName();

    private static final String QUOTE_ENTITY_ID_KEY = "quote_entity_id";
    private static final String AUTHOR_ENTITY_ID_KEY = "author_entity_id";

    public Handler handler;
    public interface Handler {
        void deduplicationComplete();
    }

    //  Bundle Enums for Input Params and Result Params
    public class Key {

        public static final String RESULT = "result";

    }

    @Override
    protected Bundle doInBackground(Bundle... bundles) {
        // Only whether the list is empty matters: one repeated identifier is enough to run the
        // full pass, which rescans every quote.
        List<Quote> multipleQuotes = Quote.findWithQuery(Quote.class, "SELECT * FROM Quote GROUP BY identifier HAVING count(identifier) > 1");

        if (multipleQuotes.size() > 0) {
            deduplicateQuotes();
        }

        List<Author> multipleAuthors = Author.findWithQuery(Author.class, "SELECT * FROM Author GROUP BY identifier HAVING count(identifier) > 1");

        if (multipleAuthors.size() > 0) {
            deduplicateAuthors();
        }

        Bundle outBundle = new Bundle();
        // The result is always -1 and onPostExecute does not read it.
        outBundle.putInt(Key.RESULT, -1);

        return outBundle;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        handler.deduplicationComplete();
    }

    private void deduplicateQuotes() {
        List<Quote> quotes = Quote.findWithQuery(Quote.class, "SELECT * FROM Quote ORDER BY identifier ASC");

        // The row kept so far for the current identifier; a row with a new identifier simply
        // replaces it.
        Quote previousQuote = null;

        for (Quote currentQuote : quotes) {

            // Each row is compared only with the last kept row, so three or more copies are
            // reduced one at a time. The query orders only by identifier, so the order of copies
            // within one identifier is left to the database.
            if (previousQuote != null && currentQuote.identifier == previousQuote.identifier) {
                // A higher revision wins whatever the statuses; for example rev 3 replaces rev 2
                // even if rev 2 was SHOWN.
                if (currentQuote.revision < previousQuote.revision) {
                    //  Delete Deprecated Quotes.
                    deleteWithReassignment(currentQuote, previousQuote);
                    // previousQuote stays the survivor, so the next copy is compared with it.
                    continue;

                } else if (currentQuote.revision > previousQuote.revision) {
                    //  Delete Deprecated Quotes.
                    deleteWithReassignment(previousQuote, currentQuote);

                } else {
                    //  Resolve Equal Revisions.
                    if (currentQuote.status == Quote.Status.NEW_QUOTE.value) {

                        // An equal-revision NEW_QUOTE copy is deleted for every previous status
                        // from SHOWN to NEW_QUOTE; the segment check below then skips it because
                        // its status is NEW_QUOTE.
                        if (previousQuote.status == Quote.Status.SHOWN.value) {
                            deleteWithReassignment(currentQuote, previousQuote);

                        } else if (previousQuote.status == Quote.Status.SEGMENT1.value) {
                            deleteWithReassignment(currentQuote, previousQuote);

                        } else if (previousQuote.status == Quote.Status.SEGMENT2.value) {
                            deleteWithReassignment(currentQuote, previousQuote);

                        } else if (previousQuote.status == Quote.Status.SEGMENT3.value) {
                            deleteWithReassignment(currentQuote, previousQuote);

                        } else if (previousQuote.status == Quote.Status.SEGMENT4.value) {
                            deleteWithReassignment(currentQuote, previousQuote);

                        } else if (previousQuote.status == Quote.Status.NEW_QUOTE.value) {
                            deleteWithReassignment(currentQuote, previousQuote);
                        }

                    }

                    // A SHOWN copy is dropped against an earlier SHOWN copy, and otherwise
                    // replaces a segmented or new one.
                    if (currentQuote.status == Quote.Status.SHOWN.value) {

                        if (previousQuote.status == Quote.Status.SHOWN.value) {
                            deleteWithReassignment(currentQuote, previousQuote);

                        } else if (previousQuote.status == Quote.Status.SEGMENT1.value) {
                            deleteWithReassignment(previousQuote, currentQuote);
                            // Needed because the segment check below continues for SHOWN, skipping
                            // the assignment at the end of the loop.
                            previousQuote = currentQuote;

                        } else if (previousQuote.status == Quote.Status.SEGMENT2.value) {
                            deleteWithReassignment(previousQuote, currentQuote);
                            previousQuote = currentQuote;

                        } else if (previousQuote.status == Quote.Status.SEGMENT3.value) {
                            deleteWithReassignment(previousQuote, currentQuote);
                            previousQuote = currentQuote;

                        } else if (previousQuote.status == Quote.Status.SEGMENT4.value) {
                            deleteWithReassignment(previousQuote, currentQuote);
                            previousQuote = currentQuote;

                        } else if (previousQuote.status == Quote.Status.NEW_QUOTE.value) {
                            deleteWithReassignment(previousQuote, currentQuote);
                            previousQuote = currentQuote;
                        }

                    }

                    //  SEGMENT CASES: only a segmented current quote goes further.
                    if (currentQuote.status < Quote.Status.SEGMENT1.value || currentQuote.status >= Quote.Status.NEW_QUOTE.value) {
                        // Status 0 and 5 end here; only SEGMENT1 to SEGMENT4 copies reach the
                        // checks below.
                        continue;
                    }

                    // A segmented copy loses to an earlier SHOWN or segmented copy, even when its
                    // own segment number is higher.
                    if (previousQuote.status == Quote.Status.SHOWN.value) {
                        deleteWithReassignment(currentQuote, previousQuote);

                    } else if (previousQuote.status == Quote.Status.SEGMENT1.value) {
                        deleteWithReassignment(currentQuote, previousQuote);

                    } else if (previousQuote.status == Quote.Status.SEGMENT2.value) {
                        deleteWithReassignment(currentQuote, previousQuote);

                    } else if (previousQuote.status == Quote.Status.SEGMENT3.value) {
                        deleteWithReassignment(currentQuote, previousQuote);

                    } else if (previousQuote.status == Quote.Status.SEGMENT4.value) {
                        deleteWithReassignment(currentQuote, previousQuote);
                    }

                    // Only a NEW_QUOTE previous copy is replaced by a segmented current one.
                    if (previousQuote.status != Quote.Status.NEW_QUOTE.value) {
                        continue;
                    }

                    // Falls through to the assignment below, making the segmented copy the
                    // survivor. Example: same identifier and revision with statuses NEW_QUOTE then
                    // SEGMENT2 keeps the SEGMENT2 row.
                    deleteWithReassignment(previousQuote, currentQuote);
                }
            }

            // Reached for the first row of each identifier and whenever the current copy replaced
            // the previous one.
            previousQuote = currentQuote;
        }

        Log.d(TAG, "COMPLETED: Quote Deduplication");
    }

    private void deduplicateAuthors() {
        // Same neighbour walk as for quotes, but authors are ranked by revision alone; on equal
        // revisions the later row in the walk wins.
        List<Author> authors = Author.findWithQuery(Author.class, "SELECT * FROM Author ORDER BY identifier ASC");

        Author previousAuthor = null;

        // Pairs of quote row id and the author row id it should end up with, applied only after
        // the walk so queued moves can still be retargeted.
        ArrayList<Bundle> updatedQuotes = new ArrayList<>();

        for (Author currentAuthor : authors) {

            if (previousAuthor != null) {
                if (currentAuthor.identifier == previousAuthor.identifier) {
                    // Lower revision: this row is dropped, its quotes are queued for
                    // previousAuthor, and previousAuthor stays the survivor.
                    if (currentAuthor.revision < previousAuthor.revision) {
                        //  Update Quotes to New Author
                        List<Quote> deletedAuthorQuotes = Quote.find(Quote.class, "author == ?", Long.toString(currentAuthor.getId()));

                        for (Quote quote : deletedAuthorQuotes) {
                            Bundle bundle = new Bundle();
                            bundle.putLong(QUOTE_ENTITY_ID_KEY, quote.getId());
                            bundle.putLong(AUTHOR_ENTITY_ID_KEY, previousAuthor.getId());

                            updatedQuotes.add(bundle);
                        }

                        currentAuthor.delete();
                        continue;

                    } else {
                        //  Update Quotes to New Author
                        List<Quote> deletedAuthorQuotes = Quote.find(Quote.class, "author == ?", Long.toString(previousAuthor.getId()));

                        for (Quote quote : deletedAuthorQuotes) {
                            Bundle bundle = new Bundle();
                            bundle.putLong(QUOTE_ENTITY_ID_KEY, quote.getId());
                            bundle.putLong(AUTHOR_ENTITY_ID_KEY, currentAuthor.getId());

                            updatedQuotes.add(bundle);
                        }

                        // Quotes already waiting to be moved to previousAuthor follow it too.
                        for (Bundle bundle : updatedQuotes) {
                            // Retargets moves queued earlier in a chain. Example: rows A rev 1, B
                            // rev 2, C rev 3 sharing one identifier: A's quotes are queued for B,
                            // then moved on to C when B is deleted, so no quote ends on a deleted
                            // row.
                            if (bundle.getLong(AUTHOR_ENTITY_ID_KEY) == previousAuthor.getId()) {
                                bundle.putLong(AUTHOR_ENTITY_ID_KEY, currentAuthor.getId());
                            }
                        }

                        previousAuthor.delete();
                    }

                }
            }

            previousAuthor = currentAuthor;
        }

        ArrayList<Quote> quotes = new ArrayList<>();

        for (Bundle bundle : updatedQuotes) {
            // Both lookups use the SugarRecord row ids stored in the bundle.
            Quote quote = Quote.findById(Quote.class, bundle.getLong(QUOTE_ENTITY_ID_KEY));
            quote.author = Author.findById(Author.class, bundle.getLong(AUTHOR_ENTITY_ID_KEY));

            quotes.add(quote);
        }

        // Saves every repointed quote in one transaction.
        SugarRecord.saveInTx(quotes);

        Log.d(TAG, "COMPLETED: Author Deduplication");
    }

    //  Deletes currentQuote after pointing its favorites to previousQuote.
    private void deleteWithReassignment(Quote currentQuote, Quote previousQuote) {
        //  Check if Current Quote in FavoriteQuote.
        List<FavoriteQuote> favoriteQuotes = FavoriteQuote.find(FavoriteQuote.class, "quote == ?", Long.toString(currentQuote.getId()));

        // The favorite's quote column holds the quote's row id, so the match uses getId() rather
        // than identifier.
        for (FavoriteQuote favoriteQuote : favoriteQuotes) {
            favoriteQuote.quote = previousQuote;
            favoriteQuote.save();
        }

        // Deleted only after its favorites have been saved against the survivor.
        currentQuote.delete();
    }

}
