package com.jaltanex.celeb.models;

public class AskPojo {
}
