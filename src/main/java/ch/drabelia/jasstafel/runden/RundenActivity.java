package ch.drabelia.jasstafel.runden;
// STUB
import androidx.appcompat.app.AppCompatActivity;
public class RundenActivity extends AppCompatActivity {}
