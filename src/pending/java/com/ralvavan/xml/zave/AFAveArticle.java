/*
 * Gathers the elements of one or more comic scenes into an article. Text elements and thumbnail
 * shapes are kept in scene order. The title comes from the first scene, and a color value is
 * parsed from the first text element. Both constructors sort elements the same way: ArticleElement
 * goes to the text nodes and ArticleThumbnail goes to the shapes as it is. Any other element is
 * cast to Thumbnail and wrapped in a new ArticleThumbnail carrying its scene's path and size.
 */
package com.ralvavan.xml.zave;

import app.comic.model.ArticleElement;
import app.comic.model.ArticleThumbnail;
import app.comic.model.Scene;
import app.comic.model.Thumbnail;

import java.util.Vector;

/**
 * This class stock the article and his properties. It's more a kind of helper
 * class
 *
 */
public class AFAveArticle
{

    /**
     * The list constructor stores the caller's vector itself; the single-scene constructor builds
     * a new one.
     */
    public Vector<Scene> nodes;
    private Vector<ArticleElement> textNodes = null;
    private Vector<ArticleThumbnail> shapes = null;
    private String title = "";
    private String label = "";
    private String color = "";
    /**
     * Stays -1 when no text element is found.
     */
    private long colorValue = -1;

    public AFAveArticle(Vector<Scene> sc)
    {
        nodes = sc;
        // The vector must hold at least one scene, or get(0) throws.
        title = sc.get(0).getTitle();

        Vector<ArticleElement> tNodes = new Vector<ArticleElement>();
        Vector<ArticleThumbnail> shNodes = new Vector<ArticleThumbnail>();
        ArticleElement ae;
        ArticleThumbnail at;
        Thumbnail sh;

        for (int i = 0; i < nodes.size(); i++)
        {

            for (int j = 0; j < nodes.get(i).getElementCount(); j++)
            {
                // ArticleElement is tested first, so an element matching both types counts as
                // text.
                if (nodes.get(i).getElements().get(j) instanceof ArticleElement)
                {
                    // Text Items
                    if (tNodes.isEmpty())
                    {
                        // Only the first text element's color is parsed, even when an opaque white
                        // color string "FFFFFFFF" gives -1.
                        parseColor(((ArticleElement) nodes.get(i).getElements().get(j)).getColor());
                    }
                    ae = (ArticleElement) nodes.get(i).getElements().get(j);
                    tNodes.add(ae);
                }
                else
                {
                    if (nodes.get(i).getElements().get(j) instanceof ArticleThumbnail)
                    {
                        // normal thumbails
                        at = (ArticleThumbnail) nodes.get(i).getElements().get(j);
                        shNodes.add(at);
                    }
                    else
                    {
                        // any other element is wrapped with the scene's properties
                        sh = (Thumbnail) nodes.get(i).getElements().get(j);
                        // Width and height are truncated by the int cast, e.g. 320.9 becomes 320.
                        // An element that is not a Thumbnail makes the cast throw
                        // ClassCastException.
                        at = new ArticleThumbnail(sh, nodes.get(i).getPath(), (int) nodes.get(i).getWidth(), (int) nodes.get(i).getHeight());
                        shNodes.add(at);
                    }
                }
            }
        }
        // Both vectors are set even when empty, so the getters never return null after
        // construction.
        setTextNodes(tNodes);
        setShapes(shNodes);

    }

    /**
     * Parses a hexadecimal RGB or ARGB color string into the color value.
     *
     * @param s
     */
    public void parseColor(String s)
    {

        // A six-digit RGB string gets an opaque alpha, e.g. "336699" becomes "FF336699".
        // Eight-digit strings pass through unchanged.
        if (s.length() == 6)
        {
            s = "FF" + s;
        }
        else if (s.equals("0"))
        {
            s = "FF000000";
        }
        // intValue keeps the low 32 bits, so an FF alpha gives a negative value. "0" becomes
        // "FF000000", stored as -16777216. Non-hex text throws NumberFormatException.
        colorValue = Long.valueOf(s, 16).intValue();
    }

    /**
     * Builds an article from a single scene, with the same element sorting as the list
     * constructor.
     */
    public AFAveArticle(Scene sc)
    {
        nodes = new Vector<Scene>();
        title = sc.getTitle();
        Vector<ArticleElement> tNodes = new Vector<ArticleElement>();
        Vector<ArticleThumbnail> shNodes = new Vector<ArticleThumbnail>();
        ArticleElement ae;
        ArticleThumbnail at;
        Thumbnail sh;

        for (int j = 0; j < sc.getElementCount(); j++)
        {
            if (sc.getElements().get(j) instanceof ArticleElement)
            {
                // Text Items
                if (tNodes.isEmpty())
                {
                    parseColor(((ArticleElement) sc.getElements().get(j)).getColor());
                }
                ae = (ArticleElement) sc.getElements().get(j);
                tNodes.add(ae);
            }
            else
            {
                if (sc.getElements().get(j) instanceof ArticleThumbnail)
                {
                    // normal thumbails
                    at = (ArticleThumbnail) sc.getElements().get(j);
                    shNodes.add(at);
                }
                else
                {
                    // any other element is wrapped with the scene's properties
                    sh = (Thumbnail) sc.getElements().get(j);
                    at = new ArticleThumbnail(sh, sc.getPath(), (int) sc.getWidth(), (int) sc.getHeight());
                    shNodes.add(at);
                }
            }
        }

        setTextNodes(tNodes);
        setShapes(shNodes);
        // The scene is added after sorting, so nodes holds exactly this one scene.
        nodes.add(sc);

    }

    public String getTitle()
    {
        return title;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the stored vector itself, so changes through it affect this article.
     */
    public Vector<ArticleThumbnail> getShapes()
    {
        return shapes;
    }

    public long getColorValue()
    {
        return colorValue;
    }

    public Vector<ArticleElement> getTextNodes()
    {
        return textNodes;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setShapes(Vector<ArticleThumbnail> shapes)
    {
        this.shapes = shapes;
    }

    public void setTextNodes(Vector<ArticleElement> textNodes)
    {
        this.textNodes = textNodes;
    }

}
