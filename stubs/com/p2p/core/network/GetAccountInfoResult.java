// Stand-in for the camera SDK's GetAccountInfoResult (com.p2p.core.network): a camera cloud
// account-info answer.
package com.p2p.core.network;

public class GetAccountInfoResult {
    public String error_code;
    public String email;
    public String phone;
}
