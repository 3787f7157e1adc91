/*
 * Declares a store of User objects keyed by session key, with lookup, iteration, add, update,
 * remove, a count and close.
 */
package com.melvarix.ewc.service.user;

import java.util.Iterator;

public interface UsersRepository {

    public User getUser(String sessionKey);


    public Iterator getUsers(String sessionKey);


    public Iterator getUsers();


    public boolean addUser(User user);


    public boolean updateUser(User user);


    public void removeUser(User user);


    public boolean contains(String sessionKey);


    public void close();

    public int countUsers();
}
