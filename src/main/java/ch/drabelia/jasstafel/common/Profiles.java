package ch.drabelia.jasstafel.common;
// STUB
import androidx.appcompat.app.AppCompatActivity;
public class Profiles extends AppCompatActivity {}
