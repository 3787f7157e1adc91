/*
 * Keeps one UserRequest in its own field and any other entries in the inherited raw HashMap, so
 * the two never mix. The request is set and read through the accessors, while extra values use the
 * usual map calls. toString prints both parts for logging.
 */
package com.melvarix.common.daemon;

import com.melvarix.wasf.common.UserRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * UserRequest와 기타 값을 함께 보관하는 Daemon용 Context
 * 
 */
public class DaemonContext extends HashMap
{
    private static final long serialVersionUID = -2459714500224490695L;
    private UserRequest _userRequest_ = null;

    public DaemonContext()
    {
        _userRequest_ = null;
    }

    public void setUserRequest(UserRequest userRequest)
    {
        _userRequest_ = userRequest;
    }

    public UserRequest getUserRequest()
    {
        return _userRequest_;
    }

    public String toString()
    {
        StringBuffer sbf = new StringBuffer();

        sbf.append("DaemonContext's value=\n");
        sbf.append("UserRequest's value={");
        // A null request prints as empty braces; map size is never negative, so the null check is
        // the only test that takes effect.
        if (_userRequest_ != null && _userRequest_.size() >= 0)
            sbf.append(_userRequest_.toString());
        sbf.append("}\n");

        sbf.append("Other Value={");
        if (this.size() >= 0)
        {
            Set set = this.keySet();
            Iterator ite = set.iterator();
            String name = null;
            while (ite.hasNext())
            {
                // Keys are cast to String, so a non-String key makes toString throw
                // ClassCastException.
                name = (String) ite.next();
                sbf.append("name[").append(name).append("]=");
                // Values are cast to String as well; a null value prints as "null" between the
                // angle brackets.
                sbf.append(">").append((String) this.get(name)).append("<\n");
            }
        }
        sbf.append("}\n");
        return sbf.toString();
    }
}
