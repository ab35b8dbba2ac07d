// Stand-in for the camera SDK's Account (com.jwkj.entity): the camera cloud account in use.
package com.jwkj.entity;

public class Account {
    public String three_number;
    public String phone;
    public String email;
    public String sessionId;
    public String rCode1;
    public String rCode2;
    public String countryCode;
}
