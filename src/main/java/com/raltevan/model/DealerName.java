package com.raltevan.model;

public class DealerName {
}
