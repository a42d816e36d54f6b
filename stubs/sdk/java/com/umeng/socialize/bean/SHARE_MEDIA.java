// Stand-in for umeng social's SHARE_MEDIA: the platforms the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ
}
