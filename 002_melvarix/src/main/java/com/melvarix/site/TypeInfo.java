/*
 * Plain holder grouping a name, a type string and an integer length.
 */
package com.melvarix.site;

class TypeInfo {
   String name;
   String type;
   int    length;
}
