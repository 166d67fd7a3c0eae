// Stand-in for the Umeng social SDK's SocializeEntity: handed to share listeners, no members used.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
