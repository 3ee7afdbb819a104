/*
 * Ordered list of session users, filled in only by this package.
 */
package com.valtarex.api.viewer;

import java.util.ArrayList;
import java.util.List;

public class RPAPISessionUserList
{
	List<RPAPISessionUser> sessionUserList;

	RPAPISessionUserList()
	{
		sessionUserList = new ArrayList<RPAPISessionUser>();
	}

	void addUserList(RPAPISessionUser sessionUser)
	{
        sessionUserList.add(sessionUser);
    }

	public  int getNumUsers()
	{
        return sessionUserList.size();
    }

	/**
	 * Returns the list field itself, so changes made through it show up in this object.
	 */
	public List<RPAPISessionUser> getUserList()
	{
        return sessionUserList;
    }

	/**
	 * An index out of range returns null instead of throwing; for example, with 2 users, get(2)
	 * and get(-1) are both null.
	 */
	public RPAPISessionUser get(int i)
	{
		RPAPISessionUser user = null;

		if ( (i > -1) && (i < sessionUserList.size()) )
		{
			user = sessionUserList.get(i);
		}

        return user;
    }




}
