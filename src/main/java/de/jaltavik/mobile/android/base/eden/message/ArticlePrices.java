/*
 * Decodes an article-price packet into a total free count and a list of first/last short ranges,
 * then hands both to the listener's onArticles. The constructor does all the reading and handle
 * only forwards.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import de.jaltavik.mobile.android.base.newspaper.ArticleRange;
import java.io.DataInputStream;
import java.util.Vector;

public class ArticlePrices extends PacketTask {

    private Vector<ArticleRange> articlePrices = new Vector<ArticleRange>();
    private int totalFree;

    private final static String TAG = ArticlePrices.class.getName();

    public ArticlePrices(final DataInputStream dis) throws Exception {
        // The signed short is widened to the int field, so a wire value of 0x8000 becomes -32768.
        this.totalFree = dis.readShort();
        // Read only to advance past this value; it is not stored on the object.
        short sectionFree = dis.readShort();
        new StringBuilder("ARTICLE_PRICE totalFree=").append(totalFree).append(" sectionFree=").append(sectionFree);
        // A zero or negative count leaves the list empty because the loop body never runs.
        short n = dis.readShort();
        for (int i = 0; i < n; i++) {
            ArticleRange range = new ArticleRange();
            range.first = dis.readShort();
            range.last = dis.readShort();
            articlePrices.add(range);
            new StringBuilder("ARTICLE_PRICE ").append(i).append(" ownArticlePrice=").append(range.first)
                    .append(" articlePrice=").append(range.last);
        }
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onArticles(totalFree, articlePrices);
    }
}
