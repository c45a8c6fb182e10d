/*
 * Holds one stored wallpaper image row (ID, name, description, image bytes, show flag, show
 * criteria and sequence) and derives lock, expiry, free and status state from the show-criteria
 * XML. Both filled-in constructors and setShowCriteria run ProcessShowCriteria after the criteria
 * are assigned, so the derived fields match the criteria text; the other setters leave them alone.
 */
package com.talmelor.livewallpaper.halloween;

import android.util.Log;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WallpaperImage
{
    /**
     * These five fields are outputs of ProcessShowCriteria and have no setters.
     */
    String _status = "";
    boolean _locked = false;
    boolean _expired = false;
    boolean _isFree = false;
    Date _expiryDate = null;

    // private variables
    int _id;
    String _name;
    String _description;
    byte[] _data;
    int _isShow; // 1 to show, 0 to hide
    String _showCriteria;
    int _sequence;

    // Empty constructor
    public WallpaperImage()
    {

    }

    // constructor
    public WallpaperImage(int id, String name, String description, byte[] data, int isShow, String showCriteria, int sequence)
    {
        _id = id;
        _name = name;
        _description = description;
        _data = data;
        _isShow = isShow;
        _showCriteria = showCriteria;
        _sequence = sequence;

        ProcessShowCriteria();
    }

    // constructor
    public WallpaperImage(String name, String description, byte[] data, int isShow, String showCriteria, int sequence)
    {
        // Leaves _id at 0, which PrepareImageData in the manager treats as a new row to insert.
        _name = name;
        _description = description;
        _data = data;
        _isShow = isShow;
        _showCriteria = showCriteria;
        _sequence = sequence;

        ProcessShowCriteria();
    }

    // getting ID
    public int getID()
    {
        return this._id;
    }

    // setting id
    public void setID(int id)
    {
        this._id = id;
    }

    // getting name
    public String getName()
    {
        return this._name;
    }

    // setting name
    public void setName(String name)
    {
        this._name = name;
    }

    // getting description
    public String getDescription()
    {
        return this._description;
    }

    // setting description
    public void setDescription(String description)
    {
        this._description = description;
    }

    // getting data
    public byte[] getData()
    {
        return this._data;
    }

    // setting data
    public void setData(byte[] data)
    {
        this._data = data;
    }

    // getting is show
    public int getIsShow()
    {
        return this._isShow;
    }

    // setting is show
    public void setIsShow(int isShow)
    {
        this._isShow = isShow;
    }

    // getting show criteria
    public String getShowCriteria()
    {
        return this._showCriteria;
    }

    // setting show criteria
    public void setShowCriteria(String showCriteria)
    {
        this._showCriteria = showCriteria;
        ProcessShowCriteria();
    }

    // getting sequence
    public int getSequence()
    {
        return this._sequence;
    }

    // setting sequence
    public void setSequence(int sequence)
    {
        this._sequence = sequence;
    }

    public String getStatus()
    {
        return _status;
    }

    public boolean getLocked()
    {
        return _locked;
    }

    public boolean getExpired()
    {
        return _expired;
    }

    public boolean getIsFree()
    {
        return _isFree;
    }

    public Date getExpiryDate() { return _expiryDate; }

    /**
     * Resets the derived state, then reads the criteria XML: an empty string means free and
     * unrestricted, Unlock 0 means locked with no expiry, and otherwise Until (yyyy-MM-dd) closes
     * an availability window that opens Unlock days before it. Any exception, such as malformed
     * XML, a non-numeric Unlock or a missing or unparsable Until, is only logged, and the fields
     * keep whatever was set before the throw.
     */
    private void ProcessShowCriteria()
    {
        try
        {
            _locked = false;
            _expired = false;
            _status = "";
            _expiryDate = null;

            // An empty criteria string is the only case counted as free.
            if (_showCriteria.isEmpty())
                _isFree = true;
            else
                _isFree = false;

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            if (!_showCriteria.isEmpty())
            {
                Document doc = dBuilder.parse(new InputSource(new StringReader(_showCriteria)));

                // =====================
                // <Unlock>
                // =====================

                int unlock = -1;
                NodeList nList = doc.getElementsByTagName("Unlock");

                for (int temp = 0; temp < nList.getLength(); temp++)
                {
                    // If several Unlock elements exist, the last one wins; the same holds for
                    // Until below.
                    unlock = Integer.parseInt(nList.item(temp).getTextContent());
                }

                // =====================
                // <Until>
                // =====================

                String until = null;
                boolean expiry = false;

                nList = doc.getElementsByTagName("Until");

                for (int temp = 0; temp < nList.getLength(); temp++)
                {
                    until = nList.item(temp).getTextContent();
                }

                // Unlock 0 locks the image without setting _expired, so getImageRecordList in the
                // manager does not rewrite it again.
                if (unlock == 0)
                {
                    _locked = true;
                }
                else
                {
                    // Date format yyyy-MM-dd
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    Date dteExpiry = sdf.parse(until);
                    _expiryDate = dteExpiry;
                    Calendar calendarExpiry = Calendar.getInstance();
                    calendarExpiry.setTime(dteExpiry);
                    calendarExpiry.add(Calendar.DATE, 1);

                    // Until parses to midnight at the start of that day, so adding one day keeps
                    // the image valid through the whole Until day.
                    expiry = !(new Date().after(calendarExpiry.getTime()));

                    calendarExpiry.add(Calendar.DATE, -1); // Subtracting 1 day
                    // Undo the extra day, then step back Unlock days to the window's opening: with
                    // Unlock 7, the image opens at midnight seven days before the Until day.
                    calendarExpiry.add(Calendar.DATE, -unlock);

                    boolean unlockOK = !(new Date().before(calendarExpiry.getTime()));

                    // The status text is set whenever the window has opened, including after it
                    // has expired.
                    if (unlockOK)
                    {
                        _status = "Until: " + until;
                    }

                    // Outside the window on either side, before it opens or after it closes, the
                    // image is both locked and expired.
                    if (!unlockOK || !expiry)
                    {
                        _locked = true;
                        _expired = true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.d("WOW", ex.toString() );
        }
    }
}
