package com.raltevan.model;

public class ProductMaster {
}
