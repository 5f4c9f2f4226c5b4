// Stand-in for the Unity services SDK: this stand-in reports no errors.
package com.unity3d.services;

public class UnityServices {
    public enum UnityServicesError {}
}
