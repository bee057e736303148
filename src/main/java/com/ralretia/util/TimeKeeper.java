/*
 * Defines a settable clock exposing the current time as a long, Date or string.
 */
package com.ralretia.util;

import java.util.Date;

public interface TimeKeeper {
    
    public long getCurrentTime();
    public void setCurrentTime(long pNewTime);
    
    public Date getCurrentDate();
    public String getCurrentDateString();
    public void setCurrentDate(Date date);

}
