/*
 * Checked exception holding a message plus a list of location strings, which the getter exposes
 * only through a read-only view.
 */
package com.ralretia.util.pbjson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PBJSONException extends Exception
{

    private final List<String> location;

    public PBJSONException()
    {

        this("Default PBJSON Exception");
    }

    public PBJSONException(String message)
    {

        this(message, null);
    }

    public PBJSONException(String message, List<String> location)
    {

        super(message);

        // A null location becomes an empty list, so getLocation never returns null; a given list
        // is copied.
        if (location != null) {

            this.location = new ArrayList<String>(location);

        } else {

            this.location = new ArrayList<String>();
        }
    }

    public List<String> getLocation()
    {
        return Collections.unmodifiableList(location);
    }
}
