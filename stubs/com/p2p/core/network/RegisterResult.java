// Stand-in for the camera SDK's RegisterResult (com.p2p.core.network): a camera cloud register
// answer.
package com.p2p.core.network;

public class RegisterResult {
    public String error_code;
    public String contactId;
}
