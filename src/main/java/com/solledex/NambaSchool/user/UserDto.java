/*
 * Empty class with no fields, constructors or methods.
 */
package com.solledex.NambaSchool.user;

public class UserDto {


}
