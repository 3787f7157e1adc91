/*
 * Keeps ServiceData items in one ordered list and supports lookup by name or position, index-based
 * replace and remove, and value equality. Name lookup checks the name first and then scans in
 * insertion order. Serialization writes the list with the default mechanism.
 */
package com.melvarix.ewc.service;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ServiceDataList implements Serializable {
    //----------------------------------------------------------------------
    // Instance Variables
    //----------------------------------------------------------------------
    private ArrayList list= new ArrayList();
    
    //----------------------------------------------------------------------
    // Public Instance Functions
    //----------------------------------------------------------------------
    public ServiceDataList()
    {
    }
    
    /**
     * Returns the first item whose name equals the argument, or null when nothing matches; the
     * cost grows linearly with size.
     */
    public ServiceData get(String name)
    {
        // Fails fast with IllegalArgumentException before any scan is done.
        checkName(name);
        
        int size = list.size();
        for(int i=0; i<size; i++){
            ServiceData data = (ServiceData) list.get(i);
            if(data.getName().equals(name)){
                return data;
            }
        }
        
        return null;
    }
    
    public ServiceData get(int index)
    {
        return (ServiceData) list.get(index);
    }
    
    public void set(int index, ServiceData serviceData)
    {
        list.set(index, serviceData);
    }
    
    public void add(ServiceData serviceData)
    {
        list.add(serviceData);
    }
    
    public void remove(int index)
    {
        list.remove(index);
    }
    
    public void remove(ServiceData serviceData)
    {
        list.remove(serviceData);
    }
    
    public void clear()
    {
        list.clear();
    }
    
    public boolean isEmpty()
    {
        return list.isEmpty();
    }
    
    public int size()
    {
        return list.size();
    }
    
    public String toString()
    {
    	// Begins with the list's own bracketed form, then appends each item again after a space;
    	// for items a and b the result is "[a, b] a b".
    	String rtn=list.toString();
    	
        for(int i=0; i<list.size(); i++){
            ServiceData sd = (ServiceData) list.get(i);
        	rtn= rtn +" "+ sd.toString();
        }
        
        return rtn;
    }
    
    public boolean equals(Object obj)
    {
        if(obj == this){
            return true;
        }
        
        if(!(obj instanceof ServiceDataList)){
            return false;
        }
        
        // Two instances are equal when their lists hold equal items in the same order.
        return (list.equals(((ServiceDataList) obj).list));
    }
    
    public int hashCode()
    {
        // Delegating to the list keeps hashCode consistent with equals.
        return list.hashCode();
    }
    
    private void writeObject(ObjectOutputStream out)
    throws IOException
    {
        out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }
    
    //----------------------------------------------------------------------
    // Helper Methods
    //----------------------------------------------------------------------
    private void checkName(String name)
    {
        // Passes only names with at least one non-whitespace character; null, "" and "  " fall
        // through to the throw.
        if(name != null && name.trim().length() != 0){
            return;
        }
        
        throw new IllegalArgumentException(
                "부적합한 이름입니다. name='"+name+"'"
            );
    }
}
