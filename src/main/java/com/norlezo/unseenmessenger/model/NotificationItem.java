/*
 * Mutable holder for one captured notification, with every field null until set. The listener
 * fills the package, tag and title, and a per-app parser sets the body and may rewrite the title.
 * The SQL insert then reads these values back.
 */
package com.norlezo.unseenmessenger.model;

public class NotificationItem
{
    private String packageName;
    private String title;
    private String body;
    private String data;
    /**
     * The notification's tag, which the WhatsApp and Instagram parsers test to choose how to
     * handle it.
     */
    private String tag;

    public String getPackageName()
    {
        return packageName;
    }
    public void setPackageName(String packageName)
    {
        this.packageName=packageName;
    }
    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title=title;
    }
    // Returns the body as it was set; the insert escapes it for its SQL string literal.
    public String getBody()
    {
        return body;
    }
    public void setBody(String body)
    {
        this.body=body;
    }
    public String getData()
    {
        return data;
    }
    public void setData(String data)
    {
        this.data=data;
    }
    public String getTag()
    {
        return tag;
    }
    public void setTag(String tag)
    {
        this.tag=tag;
    }
}
