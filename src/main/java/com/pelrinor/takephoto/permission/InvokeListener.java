package com.pelrinor.takephoto.permission;

import com.pelrinor.takephoto.model.InvokeParam;

/**
 * Asked before each TakePhoto pick whether it may go on now.
 */
public interface InvokeListener {
	PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
