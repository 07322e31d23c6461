package com.jaltanex.celeb.models;

public class MenuBucket2 {
}
